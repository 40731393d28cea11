/*
 * Hosts the Cocos2d-x game screen and passes device events to Lua. onCreate records the instance
 * in static fields, sets up fullscreen and keep-screen-on, and defers SDK start-up to an idle
 * callback. onResume registers a battery receiver, and onStop detects a move to the background.
 * Battery, foreground and network changes are queued as JSON to Lua global functions on the GL
 * thread. initHandler builds the shared sHandler and registers the network receiver, and
 * isInitNetWork tells onDestroy whether that receiver must be unregistered.
 */
package com.lormetra.monopoly;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.baidu.android.pushservice.PushManager;
import com.lormetra.utils.NetChangeReceiver;
import com.lormetra.utils.UtilsHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.voice.GCloudVoiceEngine;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import joy.audio.JoyAudioLibJNIWrapper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Cocos2dxActivity {

    /**
     * Static so other classes, such as JoyManager, reach the running activity; onCreate overwrites
     * it with each new instance.
     */
    protected static Context sContext;
    protected static Activity mActivity;
    protected static Activity appActivity;
    /**
     * Not read or assigned anywhere else in this class.
     */
    private AlertDialog alertDialog = null;   // 示例alertDialog

    private static Uri sCropUri;
    private static ProgressDialog sCropDialog;
    /**
     * Starts true so the first onResume sends no "back to front" event; only onStop sets it false.
     */
    private boolean isAppForeground = true;
    // 上次通知给Lua的电量
    private int currentBatteryCache = 0;

    /**
     * Calls initNative on mUtilsHelper, which onCreate assigns, so this must run after onCreate;
     * it then registers the network receiver through initHandler.
     */
    public void realInit() {
        Log.e("LJK", "realInit");
        mUtilsHelper.initNative();
        initHandler();
    }

    public static Activity getActivity() {
        return mActivity;
    }

    public static Activity getAppActivity() {
        return appActivity;
    }

    /**
     * appActivity is set only here, independent of mActivity, which onCreate sets.
     */
    public static void setAppActivity(Activity app) {
        appActivity = app;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去掉导航
        hideBottomUIMenu();

        //不锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The window flags and system UI visibility are applied before the Cocos2dxActivity set-up
        // in super.onCreate.
        super.onCreate(savedInstanceState);

        // Static references are assigned after super.onCreate, so code reading them during the
        // superclass set-up still sees the previous instance or null.
        sContext = this;
        mActivity = this;
        closeAndroidPDialog();

        UserManager.setContent(this);

        // 使用IdleHandler在主线程空闲时再初始化各SDK
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            // 重写queueIdle()方法
            @Override
            public boolean queueIdle() {
                // Runs on the main thread the first time its queue goes idle, which is after
                // onCreate has returned, so mUtilsHelper is already assigned by then.
                Log.i("IdleHandler", "queueIdle");

                CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
                JoyAudioLibJNIWrapper.sharedInstance().initFromJava(mActivity);

                GCloudVoiceEngine.getInstance().init(getApplicationContext(), mActivity);
                PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
                try {
                    // Only this call is wrapped: an exception thrown by one of the earlier SDK
                    // inits would escape the idle callback.
                    UserSystemManager.sharedInstance().load(mActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 返回 false，表示这是一个一次性任务
                // 如果想在之后继续监听，则返回 true
                return false;
            }
        });
        mUtilsHelper = new UtilsHelper(this);

    }

    // 防止导航栏出现
    public void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            // On API 12 to 18 this passes View.GONE as a visibility flag value, but the
            // setSystemUiVisibility call at the end of the method replaces it.
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // On KitKat and later this first value is also replaced by the fuller flag set applied
            // at the end.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
        //隐藏虚拟按键，并且全屏
        int uiOptions;

        // These flags are the ones that take effect, since they are set last. IMMERSIVE_STICKY
        // lets a swipe show the bars briefly before they hide again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        // Reapplied from onCreate, onResume and onWindowFocusChanged because the system can
        // restore the bars when the window regains focus.
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    // 关闭Android P及以上关于隐藏API调用的警告弹窗
    private void closeAndroidPDialog() {
        // The two reflective steps sit in separate try blocks so that a failure in the first still
        // lets the second run. Failures are only logged.
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so invoke takes a null receiver. Setting
            // mHiddenApiWarningShown to true on the returned object suppresses the hidden-API
            // warning dialog.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The codes are distinct bits (1 and 2), so the two switch cases in sHandler never collide.
     */
    protected static final int MSG_SET_LUA_BATTERY = 1;
    protected static final int MSG_SET_LUA_NET_STATUE = 1 << 1;

    @Override
    protected void onResume() {
        // Applied before super.onResume, then reapplied on each focus change.
        hideBottomUIMenu();
        super.onResume();
        // Runs on every resume, not just once, so initNative is repeated each time the activity
        // returns.
        mUtilsHelper.initNative();
        // 避免重复注册电量广播
        if (batteryReceiver != null) {
            // Dropping the receiver from the previous resume keeps exactly one battery receiver
            // registered; on the first resume the field is still null.
            unregisterReceiver(batteryReceiver);
        }
        batteryReceiver = new BatteryReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, intentFilter);
        // True only after onStop saw the process leave the foreground, so a resume that follows a
        // dialog or a pause alone sends nothing.
        if (!isAppForeground) {
            isAppForeground = true;

            Cocos2dxActivity.getGLSurfaceView().queueEvent(
                    new Runnable() {
                        @Override
                        public void run() {
                            // isAppForeground is read when the GL thread runs this, not when it
                            // was queued.
                            Log.d("app change to front", "" + isAppForeground);
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("isAppForeground", isAppForeground);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }

                            // Lua receives, for example, {"isAppForeground":true}.
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("appChangeFrontBackStatus", jsonObject.toString());
                        }
                    }
            );
        }

    }

    private BatteryReceiver batteryReceiver = null;

    @Override
    protected void onStop() {
        super.onStop();
        // If another activity of this app is still in front, the process stays at foreground
        // importance and nothing is sent to Lua.
        if (!isAppOnForeground()) {
            isAppForeground = false;
            Cocos2dxActivity.getGLSurfaceView().queueEvent(
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.d("App status", "app change to back");
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("isAppForeground", isAppForeground);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }

                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("appChangeFrontBackStatus", jsonObject.toString());
                        }
                    }
            );
        }
    }

    @Override
    protected void onDestroy() {
        Log.e("cocos2d-x debug", "cocos2d-x onDestroy");
        // 电量广播注销
        unregisterReceiver(batteryReceiver);
        // 如果自检网络状态广播进行了注册
        if (isInitNetWork) {
            // myNetChangeReceiver is registered only by initHandler, which also sets
            // isInitNetWork.
            unregisterReceiver(myNetChangeReceiver);
        }
        super.onDestroy();
    }

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sticky ACTION_BATTERY_CHANGED delivers the current level right after
            // registerReceiver.
            int level = intent.getExtras().getInt("level");
            // Percentage is level*100/scale in integer math; level 90 with scale 200 logs 45%.
            Log.e("LJK", "现在的电量是" + level * 100 / intent.getExtras().getInt("scale") + "%。");
            // The static UtilsHelper copy is updated on every broadcast, even while the window has
            // no token.
            UtilsHelper.currentBatteryCache = level;

            // A window token exists only while the decor view is attached, so nothing reaches Lua
            // before the game view is shown.
            boolean canShowPage = getWindow().getDecorView().getWindowToken() != null;
            // 电量状态改变
            if (canShowPage && currentBatteryCache != level) {
                currentBatteryCache = level;
                Cocos2dxActivity.getGLSurfaceView().queueEvent(
                        new Runnable() {
                            @Override
                            public void run() {
                                Log.d("LJK", "Mobile Battery Change to Lua");
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("currentBattery", level);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }

                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("mobileBatteryChange", jsonObject.toString());
                            }
                        }
                );
            }

            // 互联网初始化
            if (canShowPage && !isInitNetWork) {
                // Reached only while isInitNetWork is false, and initHandler sets it true, so this
                // branch runs once unless that flag is reset.
                initHandler();
                Message currentBattery = new Message();
                currentBattery.obj = "" + level;
                currentBattery.what = MSG_SET_LUA_BATTERY;
                sHandler.sendMessage(currentBattery);
            }
        }


    }

    private boolean isInitNetWork = false;
    // 网络状态接收器
    private static NetChangeReceiver myNetChangeReceiver;
    // 系统信息管理类
    private UtilsHelper mUtilsHelper;
    // 处理类，主要用于接收对应的系统广播事件，主动回调
    public static Handler sHandler;

    // 各个触发回调Handler初始化
    public void initHandler() {
        Log.d("LJK", "from UserManager init");
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // when this is called from the battery receiver or from activity code.
        sHandler = new Handler() {
            @Override
            // 接收到消息后处理
            public void handleMessage(Message msg) {
                // Both cases only hop to the GL thread and log: battery text comes from obj as a
                // String, network state from arg1.
                switch (msg.what) {
                    case MSG_SET_LUA_BATTERY:
                        final String value = (String) msg.obj;
                        ((Cocos2dxActivity) sContext).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // 这里切入GL线程
                                Log.e("LJK", "事件里面电量是" + value + "%。");
                            }
                        });
                        break;
                    case MSG_SET_LUA_NET_STATUE:
                        final String currentNetState = "" + msg.arg1;
                        ((Cocos2dxActivity) sContext).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // 这里切入GL线程
                                Log.e("LJK", "事件里面网络状态是" + currentNetState + "%。");
                            }
                        });
                        break;
                }
            }
        };
        // 只注册了网络状态改变触发事件，电池电量在onresume触发。
        myNetChangeReceiver = new NetChangeReceiver(sHandler);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Every call builds a new handler and receiver and registers the receiver again.
        registerReceiver(myNetChangeReceiver, intentFilter);
        isInitNetWork = true;
    }

    // 窗口焦点变化时重新隐藏导航栏
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Fullscreen is reapplied before the superclass handles the focus change.
        hideBottomUIMenu();
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Returns the same instance as getContext: the most recently created activity.
     */
    public static Context getStaticContext() {
        return sContext;
    }

    public static Context getContext() {
        return sContext;
    }

    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // Returns false when the system gives no process list, so onStop then treats the app as
        // backgrounded.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matches only the process named after the package, at exactly IMPORTANCE_FOREGROUND;
            // a visible but non-foreground state counts as background.
            if (process.processName.equals(getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


}
