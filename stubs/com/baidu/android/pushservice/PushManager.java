/*
 * Stand-in for Baidu's push service: no push server is reached. startWork binds this app at once
 * and sends the bind's ids in a broadcast to the app's own package, which PushMessageReceiver
 * turns into onBind.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.Random;

public class PushManager {

    static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND";
    static final int ERROR_NO_API_KEY = 10001;

    private static final Random sRandom = new Random();

    public static void startWork(Context context, int loginType, String apiKey) {
        Intent intent = new Intent(ACTION_BIND).setPackage(context.getPackageName());
        if (apiKey == null || apiKey.length() == 0) {
            intent.putExtra("errorCode", ERROR_NO_API_KEY);
        } else {
            intent.putExtra("errorCode", 0);
            intent.putExtra("appid", digits(8));
            intent.putExtra("userId", digits(18));
            intent.putExtra("channelId", digits(19));
            intent.putExtra("requestId", digits(10));
        }
        context.sendBroadcast(intent);
    }

    private static String digits(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(sRandom.nextInt(10));
        }
        return builder.toString();
    }
}
