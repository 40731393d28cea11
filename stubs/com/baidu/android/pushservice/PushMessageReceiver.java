/*
 * Stand-in for Baidu's push message receiver: turns the bind broadcast of the PushManager
 * stand-in into onBind.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PushManager.ACTION_BIND.equals(intent.getAction())) {
            onBind(context, intent.getIntExtra("errorCode", -1), intent.getStringExtra("appid"),
                    intent.getStringExtra("userId"), intent.getStringExtra("channelId"),
                    intent.getStringExtra("requestId"));
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId,
            String channelId, String requestId);
}
