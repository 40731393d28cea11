/*
 * Builds the device-info string and answers network checks, using the Activity from the last
 * constructor call. initNative and isNetworkAvailable both read the static sActivity, so the
 * constructor must run before either. A later construction replaces the activity for every caller.
 */
package com.lormetra.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.format.Formatter;

import com.lormetra.monopoly.BuildConfig;

/**
 * Device information for Lua. The activity given to the constructor serves the static calls.
 */
public class UtilsHelper {

    private static Activity sActivity;
    /**
     * channelId_suffix_model_uid_brand_ip, the six fields UserManager.initFromLua splits on '_'.
     */
    public static String mDeviceInfo = "";
    // 当前电量
    public static int currentBatteryCache = 0;

    public UtilsHelper(Activity activity) {
        sActivity = activity;
    }

    public void initNative() {
        String androidId = Settings.Secure.getString(sActivity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        WifiManager wifiManager = (WifiManager) sActivity.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Turns the Wi-Fi connection's integer IPv4 address into dotted text.
        String ipAddress = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
        // Each of the six values goes through field, so none is null and none holds '_'. A model
        // of SM_G9600 becomes SM-G9600 in the third field, and the string still splits into
        // exactly six parts.
        mDeviceInfo = field(getChannelID()) + "_" + field(BuildConfig.BUILD_TYPE) + "_"
                + field(Build.MODEL) + "_" + field(androidId) + "_" + field(Build.BRAND) + "_"
                + field(ipAddress);
    }

    // A '_' inside a value would split it, so it becomes '-'.
    private static String field(String value) {
        return value == null ? "" : value.replace('_', '-');
    }

    public static String getChannelID() {
        return BuildConfig.FLAVOR;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) sActivity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Both checks are needed: an active network can exist while not yet connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
