/*
 * Stand-in for the Junhai channel SDK: its sign-in and billing services are not rebuilt. Sign-in
 * always succeeds with a new user id and token, pay always answers unpaid, the real-name query
 * answers not verified, and the user center and role upload are only logged. Answers come back
 * through the Callback on the main thread.
 */
package com.ijunhai.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Random;
import java.util.UUID;

public class JunhaiSDK {

    public interface Callback {
        void onResult(boolean ok, Bundle data);
    }

    private static final String TAG = "JunhaiSDK";
    private static final Random sRandom = new Random();
    private static Activity sActivity;

    public static void init(Activity activity, Callback callback) {
        sActivity = activity;
        answer(callback, true, new Bundle());
    }

    public static void login(Callback callback) {
        Bundle data = new Bundle();
        data.putString("user_id", String.valueOf(100000000 + sRandom.nextInt(900000000)));
        data.putString("token", UUID.randomUUID().toString());
        answer(callback, true, data);
    }

    public static void logout(Callback callback) {
        answer(callback, true, new Bundle());
    }

    public static boolean hasUserCenter() {
        return true;
    }

    public static void openUserCenter() {
        Log.i(TAG, "openUserCenter on " + sActivity);
    }

    public static void pay(String productId, String productName, int price, String orderId,
            Callback callback) {
        Log.i(TAG, "pay " + productId + "," + productName + "," + price + "," + orderId);
        Bundle data = new Bundle();
        data.putString("message", "unpaid");
        answer(callback, false, data);
    }

    public static void queryRealName(Callback callback) {
        Bundle data = new Bundle();
        data.putString("message", "not verified");
        answer(callback, false, data);
    }

    public static void uploadUserInfo(String userId, String serverId, String roleName, int roleLevel) {
        Log.i(TAG, "uploadUserInfo " + userId + "," + serverId + "," + roleName + "," + roleLevel);
    }

    private static void answer(final Callback callback, final boolean ok, final Bundle data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(ok, data);
            }
        });
    }
}
