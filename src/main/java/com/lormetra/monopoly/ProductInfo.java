/*
 * Parses the JSON strings Lua sends into plain holders: a product with its order for a purchase,
 * and a player role for uploading. Each parse reads every key with getString or getInt. A missing
 * key, or a value that can't be read as the field's type, throws JSONException, and no partly
 * filled object is returned.
 */
package com.lormetra.monopoly;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product to buy, and the player's role, as Lua sends them in JSON.
 */
public class ProductInfo {
	public String productID;
	public String productName;
	public int price;
	public String orderID;

	public static ProductInfo parse(String json) throws JSONException {
		JSONObject jo = new JSONObject(json);
		ProductInfo info = new ProductInfo();
		info.productID = jo.getString("productID");
		info.productName = jo.getString("productName");
		info.price = jo.getInt("price");
		info.orderID = jo.getString("orderID");
		return info;
	}

	public static class RoleInfo {
		public String userID;
		public String serverID;
		public String roleName;
		public int roleLevel;

		public static RoleInfo parse(String json) throws JSONException {
			JSONObject jo = new JSONObject(json);
			RoleInfo info = new RoleInfo();
			info.userID = jo.getString("userID");
			info.serverID = jo.getString("serverID");
			info.roleName = jo.getString("roleName");
			info.roleLevel = jo.getInt("roleLevel");
			return info;
		}
	}
}
