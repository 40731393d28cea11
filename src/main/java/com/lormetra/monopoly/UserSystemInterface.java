/*
 * Declares what a channel's user system gives the game: its activity, sign-in and sign-out, the
 * user center, SDK start-up, billing with its supported pay types, flag-selected extra calls and
 * the player query.
 */
package com.lormetra.monopoly;

import android.app.Activity;

import org.json.JSONException;

/**
 * A channel's user system: sign-in, user center and billing.
 */
public interface UserSystemInterface {

	void setActivity(Activity activity);

	Activity getActivity();

	void setDebugMode(boolean isDebug);

	UserSystemConfig.USPayType[] getSupportPayType();

	void login(String loginMsg) throws JSONException;

	void logout();

	boolean hasUserCenter();

	void openUserCenter();

	void initSDK();

	void purchase(ProductInfo productInfo, UserSystemConfig.USPayType payType);

	void extraAPI(int flag, String msg);

	void getPlayerInfo();
}
