/*
 * Launches the game activity under Robolectric and checks BaseActivity across its lifecycle. It
 * covers the screen flag and SDK start-up at launch, and front/back notices to Lua on stop and
 * resume. It also covers battery and network broadcasts, focus handling, realInit, and receiver
 * cleanup on destroy. Each test calls launch, then drives the controller or sends broadcasts and
 * calls idle, so queued main-thread work runs before the asserts read recorded Lua calls or static
 * fields.
 */
package com.lormetra.monopoly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.view.View;
import android.view.WindowManager;

import com.lormetra.utils.NetChangeReceiver;
import com.lormetra.utils.PushUtils;
import com.lormetra.utils.UtilsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

public class BaseActivityTest extends LaunchedGame {

    @Test
    public void launchKeepsTheScreenOnAndStartsTheSdksWhenIdle() {
        // Taken before launch so the asserts prove that launch itself replaced the user system and
        // changed the push user id.
        String pushUserBefore = PushUtils.userId;
        UserSystemBase userSystemBefore = UserSystemManager.sharedInstance().getUserSystem();

        launch();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        UserSystemBase userSystem = UserSystemManager.sharedInstance().getUserSystem();
        assertNotEquals(userSystemBefore, userSystem);
        assertTrue(userSystem instanceof UserSystemJunhai);
        assertEquals(activity, userSystem.getActivity());
        assertFalse(PushUtils.userId.isEmpty());
        assertNotEquals(pushUserBefore, PushUtils.userId);
        assertFalse(PushUtils.appid.isEmpty());
    }

    @Test
    public void stopOutOfTheForegroundThenResumeTellsLuaFalseThenTrue() throws Exception {
        launch();
        // Marks the process as cached so the stop counts as leaving the foreground. Lua gets false
        // on stop, then true on resume.
        moveToBackground();
        controller.pause().stop();
        controller.restart().start().resume();

        assertEquals(2, lua("appChangeFrontBackStatus").size());
        assertFalse(lua("appChangeFrontBackStatus").get(0).getBoolean("isAppForeground"));
        assertTrue(lua("appChangeFrontBackStatus").get(1).getBoolean("isAppForeground"));
    }

    @Test
    public void stopInTheForegroundTellsNothing() throws Exception {
        launch();
        // Without moveToBackground the process keeps its default importance, so stopping counts as
        // staying in the foreground and no notice is sent.
        controller.pause().stop();
        controller.restart().start().resume();

        assertTrue(lua("appChangeFrontBackStatus").isEmpty());
    }

    @Test
    public void batteryChangeTellsLuaOnlyWhenTheLevelChanges() throws Exception {
        launch();
        sendBattery(45);
        // The repeated 45 is not a change, so exactly two notices reach Lua, 45 and then 30. The
        // cache always holds the latest level.
        sendBattery(45);
        assertEquals(45, UtilsHelper.currentBatteryCache);
        sendBattery(30);

        assertEquals(2, lua("mobileBatteryChange").size());
        assertEquals(45, lua("mobileBatteryChange").get(0).getInt("currentBattery"));
        assertEquals(30, lua("mobileBatteryChange").get(1).getInt("currentBattery"));
        assertEquals(30, UtilsHelper.currentBatteryCache);
    }

    @Test
    public void networkChangeReachesTheHandlerWithTheNetworkState() {
        launch();
        sendBattery(45);
        ConnectivityManager connectivityManager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        int type = connectivityManager.getActiveNetworkInfo().getType();
        // Cleared so loggedNetState only sees lines written for the broadcasts below.
        ShadowLog.clear();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(loggedNetState(String.valueOf(type)));

        // With no active network the receiver sends -1, which the handler logs as the state.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(loggedNetState("-1"));
    }

    @Test
    public void focusHidesTheBarsRealInitFillsDeviceInfoAndDestroyUnregisters() {
        launch();
        View decorView = activity.getWindow().getDecorView();
        // Zeroed first so the HIDE_NAVIGATION bit can only come from onWindowFocusChanged(true).
        decorView.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        assertTrue((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        // Emptied so the prefix check proves realInit rebuilt it. The prefix is the first two
        // fields: flavor and build type.
        UtilsHelper.mDeviceInfo = "";
        activity.realInit();
        assertTrue(UtilsHelper.mDeviceInfo.startsWith("junhaiandr_release_"));
        // Exactly one network and one battery receiver are registered. After destroy, neither may
        // remain.
        assertEquals(2, activityReceivers().size());

        controller.pause().stop().destroy();
        assertTrue(activityReceivers().isEmpty());
    }

    private void moveToBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), android.os.Process.myPid(), null);
        // IMPORTANCE_CACHED is how the shadowed ActivityManager reports the app as not in the
        // foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private void sendBattery(int level) {
        // With EXTRA_SCALE 100 the level is out of 100. idle delivers the broadcast before the
        // method returns.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
    }

    private static boolean loggedNetState(String state) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LJK")) {
            // The logged text must match the handler's line character for character, with the
            // state put in before the percent sign.
            if (item.msg.equals("事件里面网络状态是" + state + "%。")) {
                return true;
            }
        }
        return false;
    }

    /** The battery and network receivers that BaseActivity registered. */
    private static List<BroadcastReceiver> activityReceivers() {
        List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Keeps only the two receivers BaseActivity registers and ignores any other registered
            // receiver.
            if (wrapper.broadcastReceiver instanceof NetChangeReceiver
                    || wrapper.broadcastReceiver.getClass().getName().endsWith("BatteryReceiver")) {
                receivers.add(wrapper.broadcastReceiver);
            }
        }
        return receivers;
    }
}
