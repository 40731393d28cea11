/*
 * Receives the Baidu push bind result and keeps its four ids in static fields for other code to
 * read later. Only a bind with errorCode 0 overwrites them. A failed bind leaves the previous ids,
 * or the empty strings they start as.
 */
package com.lormetra.utils;

import android.content.Context;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;

/**
 * Keeps the ids of the last successful Baidu push bind for UserManager.initFromLua.
 */
public class PushUtils extends PushMessageReceiver {

    public static String appid = "";
    public static String userId = "";
    public static String channelId = "";
    public static String requestId = "";

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId,
            String channelId, String requestId) {
        Log.d("PushUtils", "onBind errorCode=" + errorCode);
        if (errorCode == 0) {
            PushUtils.appid = appid;
            PushUtils.userId = userId;
            PushUtils.channelId = channelId;
            PushUtils.requestId = requestId;
        }
    }
}
