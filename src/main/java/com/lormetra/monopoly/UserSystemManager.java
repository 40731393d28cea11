/*
 * Static entry points wrap each user-system request in a Message for this Handler, so the adapter
 * runs on the thread whose Looper the singleton was built on. load must run first: it stores the
 * activity, reads the channel and debug meta-data, creates the adapter through UserSystemFactory
 * and calls initSDK. handleMessage turns the message's what back into a USAction and calls the
 * matching adapter method. State such as the product to buy travels through static fields instead
 * of the message.
 */
package com.lormetra.monopoly;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lormetra.utils.UtilsHelper;

import org.json.JSONException;

public class UserSystemManager extends Handler implements UserSystemConfig {
	private static UserSystemManager sManager = null;

	protected static Activity mActivity = null;
	protected static UserSystemBase mUserSystem = null;
	protected static USPayType mUSPayType = USPayType.kPayTypeDefault;
	protected static String mChannelID = "";
	/**
	 * purchase sets this before queuing and the handler reads it later, so a second purchase
	 * before dispatch replaces the first product.
	 */
	protected static ProductInfo mProductInfo = null;

	/**
	 * The Handler binds to the Looper of the thread that makes the first call here, and that
	 * thread must have a Looper.
	 */
	public static UserSystemManager sharedInstance() {
		if (sManager == null) {
			sManager = new UserSystemManager();
		}
		return sManager;
	}

	public UserSystemBase getUserSystem() {
		return mUserSystem;
	}

	public void load(Activity activity) throws Exception {
		mActivity = activity;
		mChannelID = UtilsHelper.getChannelID();

		boolean isDebug = false;
		try {
			ApplicationInfo appliationInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
			// getBoolean returns false when the key is absent.
			isDebug = appliationInfo.metaData.getBoolean("monopoly-debug");

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Uses LogE so these lines show even when debug mode is off.
		UserSystemBase.LogE("channelID = \"" + UserSystemManager.mChannelID + "\"");
		UserSystemBase.LogE("Loading usersystem on debugmode = " + isDebug);

		// The activity and debug flag are set before initSDK so that SDK setup can use them.
		mUserSystem = UserSystemFactory.create();
		mUserSystem.setActivity(mActivity);
		mUserSystem.setDebugMode(isDebug);
		mUserSystem.initSDK();
	}

	protected static void invokeMainThreadMethod(USAction action, Bundle bundle) {
		Message message = UserSystemManager.sharedInstance().obtainMessage();
		// The enum ordinal travels as what; logout, user center and player info send a null
		// bundle, and only the cases that read the bundle receive one.
		message.what = action.ordinal();
		message.obj = bundle;
		UserSystemManager.sharedInstance().sendMessage(message);
	}

	@Override
	public void handleMessage(Message msg) {
		// Decodes the ordinal set in invokeMainThreadMethod.
		USAction action = USAction.values()[msg.what];
		Bundle bundle = (Bundle) msg.obj;
		try {
			switch (action) {
			case kActionLogin:
				String loginMsg = bundle.getString("key_login_msg");
				mUserSystem.login(loginMsg);
				break;
			case kActionLogout:
				mUserSystem.logout();
				break;
			case kActionOpenUserCenter:
				mUserSystem.openUserCenter();
				break;
			case kActionUpdate:
				String updateAddress = bundle.getString("updateaddress");
				// Hands the update address to whatever app handles ACTION_VIEW for that URI.
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateAddress)));
				break;
			case kActionPurchase:
				mUserSystem.purchase(mProductInfo, mUSPayType);
				break;
			case kActionRealName:
				mUserSystem.getPlayerInfo();
				break;
			case kActionExtraApi:
				int flag = bundle.getInt("key_extral_flag");
				String msgStr = bundle.getString("key_extral_msg");
				mUserSystem.extraAPI(flag, msgStr);
				break;
			default:
				Log.e("Flamingo US Error", "unsupported method: " + action.name());
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void login(String loginMsg) {
		Bundle bundle = new Bundle();
		bundle.putString("key_login_msg", loginMsg);
		invokeMainThreadMethod(USAction.kActionLogin, bundle);
	}

	public static void logout() {
		invokeMainThreadMethod(USAction.kActionLogout, null);
	}

	/**
	 * Returns false before load, and runs on the caller's thread without queuing.
	 */
	public static boolean hasUserCenter() {
		return (mUserSystem != null && mUserSystem.hasUserCenter());
	}

	public static void openUserCenter() {
		invokeMainThreadMethod(USAction.kActionOpenUserCenter, null);
	}

	public static void update(String address) {
		Bundle bundle = new Bundle();
		bundle.putString("updateaddress", address);
		invokeMainThreadMethod(USAction.kActionUpdate, bundle);
	}

	/**
	 * Always returns kPayTypeMaxCount.ordinal() entries. If that is 4 and the adapter returns two
	 * types, the result is [t0, t1, -1, -1]; types past that length are dropped, and a null array
	 * gives all -1.
	 */
	public static int[] getSupportPayType() {
		USPayType[] types = mUserSystem.getSupportPayType();
		int[] ret = new int[USPayType.kPayTypeMaxCount.ordinal()];
		for (int i = 0; i < USPayType.kPayTypeMaxCount.ordinal(); i++) {
			if (types != null && i < types.length) {
				ret[i] = types[i].ordinal();
			} else {
				ret[i] = -1; // invalid ordinal value
			}
		}
		return ret;
	}

	public static void purchase(String productInfo) {
		try {
			// A parse failure is printed and nothing is queued.
			mProductInfo = ProductInfo.parse(productInfo);
			Bundle bundle = new Bundle();
			// The bundle stays empty because the product goes through mProductInfo.
			invokeMainThreadMethod(USAction.kActionPurchase, bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void extraAPI(int flag, String msg) {
		Bundle bundle = new Bundle();
		bundle.putInt("key_extral_flag", flag);
		bundle.putString("key_extral_msg", msg);
		invokeMainThreadMethod(USAction.kActionExtraApi, bundle);
	}

	public static void getPlayerInfo() {
		invokeMainThreadMethod(USAction.kActionRealName, null);
	}
}
