/*
 * Base for channel user-system SDK adapters. It holds the activity and a class-wide debug flag,
 * leaves login, payment, logout and user-center work to subclasses, and gives empty defaults for
 * extraAPI and getPlayerInfo.
 */
package com.lormetra.monopoly;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.lormetra.utils.UtilsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserSystemBase implements UserSystemInterface,
		UserSystemConfig {
	protected Activity mActivity = null;
	/**
	 * Static, so setDebugMode on any instance switches LogD output for every adapter.
	 */
	static protected boolean isDebugMode = false;

	@Override
	public void setActivity(Activity actitivity) {
		mActivity = actitivity;
	}

	@Override
	public Activity getActivity() {
		return mActivity;
	}

	@Override
	public void setDebugMode(boolean isDebug) {
		isDebugMode = isDebug;
	}

	@Override
	abstract public USPayType[] getSupportPayType();

	@Override
	public void login(String loginMsg) throws JSONException {
		// Only shows a toast when offline and does not stop, so a subclass that calls super keeps
		// going either way.
		if (!UtilsHelper.isNetworkAvailable()) {
			Toast.makeText(mActivity, "check network", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	abstract public void logout();

	@Override
	abstract public boolean hasUserCenter();

	@Override
	abstract public void openUserCenter();

	@Override
	abstract public void initSDK();

	@Override
	abstract public void purchase(ProductInfo productInfo, USPayType payType);

	public static void LogD(String msg) {
		if (isDebugMode) {
			Log.w("Flamingo US Debug", msg);
		}
	}

	public static void LogE(String msg) {
		Log.e("Flamingo US Error", msg);
	}

	/**
	 * Starts a pay result with result SUCCESS, and callers add their own fields.
	 */
	public static JSONObject getDefaultPayJson() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("result", USPayResult.SUCCESS);
		return jo;
	}

	@Override
	public void extraAPI(int flag, String msg) {
	}

	@Override
	public void getPlayerInfo() {
		
	}
}
