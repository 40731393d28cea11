/*
 * Passes each user-system call to JunhaiSDK and reports the asynchronous answers back to Lua.
 * Every SDK callback builds a JSONObject and hands it to notifyLua. notifyLua queues the Lua call
 * onto the Cocos2dx GL thread, so Lua never runs on the thread that ran the callback. initSDK
 * passes mActivity to JunhaiSDK.init, so the activity must be set first.
 */
package com.lormetra.monopoly;

import android.os.Bundle;

import com.ijunhai.sdk.JunhaiSDK;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Junhai channel: each SDK answer goes to Lua as JSON on the GL thread.
 */
public class UserSystemJunhai extends UserSystemBase {

	/**
	 * The only extraAPI flag that is acted on; any other flag is logged and ignored.
	 */
	private static final int EXTRA_UPLOAD_ROLE = 1;

	@Override
	public void initSDK() {
		JunhaiSDK.init(mActivity, new JunhaiSDK.Callback() {
			@Override
			public void onResult(boolean ok, Bundle data) {
				LogD("junhai init " + ok);
			}
		});
	}

	@Override
	public void login(String loginMsg) throws JSONException {
		super.login(loginMsg);
		JunhaiSDK.login(new JunhaiSDK.Callback() {
			@Override
			public void onResult(boolean ok, Bundle data) {
				try {
					// Lua receives result, userID and token. The Bundle keys are read whether or
					// not ok is true.
					notifyLua("nativeLoginNotify", new JSONObject().put("result", ok)
							.put("userID", data.getString("user_id")).put("token", data.getString("token")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void logout() {
		JunhaiSDK.logout(new JunhaiSDK.Callback() {
			@Override
			public void onResult(boolean ok, Bundle data) {
				try {
					notifyLua("nativeLogoutNotify", new JSONObject().put("result", ok));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean hasUserCenter() {
		return JunhaiSDK.hasUserCenter();
	}

	@Override
	public void openUserCenter() {
		JunhaiSDK.openUserCenter();
	}

	@Override
	public USPayType[] getSupportPayType() {
		return new USPayType[] { USPayType.kPayTypeDefault };
	}

	@Override
	public void purchase(final ProductInfo productInfo, USPayType payType) {
		JunhaiSDK.pay(productInfo.productID, productInfo.productName, productInfo.price,
				productInfo.orderID, new JunhaiSDK.Callback() {
					@Override
					public void onResult(boolean ok, Bundle data) {
						try {
							// Starts from the base class's default pay JSON and overwrites result
							// only on failure, so a success keeps the default's result. orderID is
							// added in both cases so Lua can match the answer to its order.
							JSONObject jo = getDefaultPayJson();
							if (!ok) {
								jo.put("result", USPayResult.FAIL);
							}
							notifyLua("nativePayNotify", jo.put("orderID", productInfo.orderID));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void getPlayerInfo() {
		JunhaiSDK.queryRealName(new JunhaiSDK.Callback() {
			@Override
			public void onResult(boolean ok, Bundle data) {
				try {
					notifyLua("nativeRealNameNotify", new JSONObject().put("result", ok)
							.put("message", data.getString("message")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void extraAPI(int flag, String msg) {
		// Flag 1 expects msg to hold the four role keys. Malformed JSON is logged and nothing is
		// uploaded.
		if (flag != EXTRA_UPLOAD_ROLE) {
			LogE("unsupported extraAPI flag " + flag + ": " + msg);
			return;
		}
		try {
			ProductInfo.RoleInfo role = ProductInfo.RoleInfo.parse(msg);
			JunhaiSDK.uploadUserInfo(role.userID, role.serverID, role.roleName, role.roleLevel);
		} catch (JSONException e) {
			LogE("extraAPI role: " + e.getMessage());
		}
	}

	/**
	 * queueEvent defers the Runnable to the GL thread. The JSON is serialized only when it runs
	 * there, so both parameters are final for capture.
	 */
	private static void notifyLua(final String function, final JSONObject jo) {
		Cocos2dxActivity.getGLSurfaceView().queueEvent(new Runnable() {
			@Override
			public void run() {
				LogD(function + " " + jo);
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(function, jo.toString());
			}
		});
	}
}
