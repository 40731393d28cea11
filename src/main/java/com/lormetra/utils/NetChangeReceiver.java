/*
 * Turns each connectivity broadcast into one Handler message, so the handler's thread acts on the
 * change instead of the receiver. The message's what is 1 << 1 = 2.
 */
package com.lormetra.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

/**
 * Tells the handler of each network change: arg1 is the active network's type
 * (ConnectivityManager.TYPE_*), or -1 when there is none.
 */
public class NetChangeReceiver extends BroadcastReceiver {

    // BaseActivity.MSG_SET_LUA_NET_STATUE
    private static final int MSG_SET_LUA_NET_STATUE = 1 << 1;

    private final Handler mHandler;

    public NetChangeReceiver(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // For example, an active Wi-Fi network gives arg1 = 1 (TYPE_WIFI), and no active network
        // gives -1. arg2 is always 0.
        int netState = networkInfo == null ? -1 : networkInfo.getType();
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_LUA_NET_STATUE, netState, 0));
    }
}
