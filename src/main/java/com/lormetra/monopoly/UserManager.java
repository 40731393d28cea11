/*
 * Connects the Cocos2d-x Lua side to Android process control and device details. setContent must
 * run before restartApp or initFromLua, because both read staticActivity. initFromLua queues work
 * on the GL thread that splits UtilsHelper.mDeviceInfo and adds push and package fields into one
 * JSON object, then hands it to the Lua global deviceInfoChange. exitApp and restartApp both end
 * the process, and restartApp first schedules a relaunch through AlarmManager.
 */
package com.lormetra.monopoly;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.lormetra.utils.PushUtils;
import com.lormetra.utils.UtilsHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static UserManager sInstance = null;
    /**
     * Read by restartApp and initFromLua, and stays null until setContent runs.
     */
    public static Activity staticActivity = null;

    public static void setContent(Cocos2dxActivity activity) {
        // 设置cocos2d-x的Activity
        staticActivity = activity;
    }

    public static UserManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserManager();
        }
        return sInstance;
    }

    /**
     * Ends the process outright, and nothing is scheduled to start the app again.
     */
    public static void exitApp() {
        Process.killProcess(Process.myPid());

        System.exit(0);
    }

    /**
     * 重启应用：设置闹钟在稍后重新打开启动页，然后结束当前进程
     */
    public static void restartApp() {
        Log.d("LJK", "restartApp");
        // Uses the package's own launch intent, the same entry point a home-screen tap uses.
        Intent mStartActivity = staticActivity.getPackageManager()
                .getLaunchIntentForPackage(staticActivity.getPackageName());
        int mPendingIntentId = 0;
        // FLAG_ONE_SHOT lets this pending intent fire only once, with request code 0.
        PendingIntent mPendingIntent = PendingIntent
                .getActivity(staticActivity.getApplicationContext(), mPendingIntentId,
                        mStartActivity, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) staticActivity.getSystemService(Context.ALARM_SERVICE);
        // Sets a wall-clock alarm 50 ms ahead that is held by the system, so it still fires after
        // this process dies and starts the app fresh.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 50,
                mPendingIntent);
        // The kill must come after mgr.set, or no relaunch would ever be registered.
        Process.killProcess(Process.myPid());

        System.exit(0);
    }

    public static void initBaiduPush()
    {
    }

    public static void initFromLua() {

        Log.d("LJK", "from UserManager init");

        //设备信息
        Cocos2dxActivity.getGLSurfaceView().queueEvent(new Runnable() {
            @Override
            public void run() {
                Log.d("LJK", "currentDeviceInfo to Lua");
                JSONObject jsonObject = new JSONObject();
                try {
                    String deviceInfo = UtilsHelper.mDeviceInfo;
                    // Expects at least six underscore-separated fields in a fixed order, so
                    // "a_b_c_d_e_f" gives channelId "a" through ipaddress "f". Fewer fields throw
                    // ArrayIndexOutOfBoundsException, which the JSONException catch does not
                    // handle, and an underscore inside a field shifts every later key.
                    String[] infoArr = deviceInfo.split("_");
                    jsonObject.put("channelId",infoArr[0]);
                    jsonObject.put("suffix",infoArr[1]);
                    jsonObject.put("deviceModel",infoArr[2]);
                    jsonObject.put("uid",infoArr[3]);
                    jsonObject.put("brand",infoArr[4]);
                    jsonObject.put("ipaddress",infoArr[5]);
                    jsonObject.put("curBattery", UtilsHelper.currentBatteryCache);

                    jsonObject.put("pushAppid", PushUtils.appid);
                    jsonObject.put("pushUserId", PushUtils.userId);
                    jsonObject.put("pushChannelId", PushUtils.channelId);
                    jsonObject.put("pushRequestId", PushUtils.requestId);

                    jsonObject.put("packageName", staticActivity.getPackageName());

                } catch (JSONException e) {
                    e.printStackTrace();
                    // If JSON building fails, Lua gets no call at all.
                    return;
                }
                // Lua receives the whole object as a single JSON string.
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("deviceInfoChange",jsonObject.toString());
            }
        });
    }
}
