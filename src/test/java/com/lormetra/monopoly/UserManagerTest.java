/*
 * Checks UserManager's static calls from Lua. initFromLua sends the device info and push ids.
 * restartApp schedules a relaunch and ends the process, and exitApp just ends it. Device values
 * are placed before launch, so they are in effect for anything start-up reads. exitStatusOf traps
 * System.exit, so the test JVM keeps running and the exit status can be asserted.
 */
package com.lormetra.monopoly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;

import com.lormetra.utils.PushUtils;

import java.net.InetAddress;
import java.security.Permission;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

public class UserManagerTest extends LaunchedGame {

    @Test
    public void initFromLuaSendsTheDeviceInfoWithUnderscoresReplaced() throws Exception {
        // The underscore in the model checks the '_'-to-'-' replacement. Left in place, it would
        // split the device string into seven parts instead of six.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "SM_G9600");
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        launch();

        UserManager.initFromLua();

        // The first deviceInfoChange call carries the six split fields plus battery, package and
        // the four push ids.
        JSONObject info = lua("deviceInfoChange").get(0);
        assertEquals("junhaiandr", info.getString("channelId"));
        assertEquals("release", info.getString("suffix"));
        assertEquals("SM-G9600", info.getString("deviceModel"));
        assertEquals(Build.BRAND, info.getString("brand"));
        assertEquals("9774d56d682e549c", info.getString("uid"));
        assertEquals("192.168.1.23", info.getString("ipaddress"));
        assertTrue(info.has("curBattery"));
        assertEquals("com.ijunhai.monopoly", info.getString("packageName"));
        assertFalse(info.getString("pushUserId").isEmpty());
        assertEquals(PushUtils.appid, info.getString("pushAppid"));
        assertEquals(PushUtils.userId, info.getString("pushUserId"));
        assertEquals(PushUtils.channelId, info.getString("pushChannelId"));
        assertEquals(PushUtils.requestId, info.getString("pushRequestId"));
    }

    @Test
    public void restartAppRelaunchesTheLaunchActivityIn50msThenEndsTheProcess() {
        launch();
        // Taken before the call, so the window from before + 50 to now + 50 contains a trigger set
        // at call time + 50.
        long before = System.currentTimeMillis();

        // Both calls end with System.exit(0). exitStatusOf returns that 0 instead of letting the
        // JVM stop.
        assertEquals(Integer.valueOf(0), exitStatusOf(new Runnable() {
            @Override
            public void run() {
                UserManager.restartApp();
            }
        }));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 50 && alarm.triggerAtTime <= System.currentTimeMillis() + 50);
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        // The alarm must start an activity, and that activity must be BaseActivity, the launch
        // activity.
        assertTrue(shadowOf(alarm.operation).isActivityIntent());
        assertEquals(BaseActivity.class.getName(), relaunch.getComponent().getClassName());
        // Besides exiting, restartApp also kills its own pid, which the shadowed Process records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exitAppEndsTheProcess() {
        launch();
        assertEquals(Integer.valueOf(0), exitStatusOf(new Runnable() {
            @Override
            public void run() {
                UserManager.exitApp();
            }
        }));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Runs the call with System.exit trapped: the status it exited with, or null. */
    private static Integer exitStatusOf(Runnable call) {
        // The previous manager is restored in finally, even when the call throws something other
        // than ExitTrapped.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every permission is allowed, so the call runs normally and only exiting is blocked.
            @Override
            public void checkPermission(Permission permission) {
            }

            // Throwing here stops System.exit from going ahead and carries the status out to the
            // catch.
            @Override
            public void checkExit(int status) {
                throw new ExitTrapped(status);
            }
        });
        try {
            call.run();
            // null means the call returned without trying to exit.
            return null;
        } catch (ExitTrapped e) {
            return e.status;
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /**
     * Extends SecurityException so checkExit can throw it unchecked through System.exit.
     */
    private static class ExitTrapped extends SecurityException {
        final int status;

        ExitTrapped(int status) {
            this.status = status;
        }
    }
}
