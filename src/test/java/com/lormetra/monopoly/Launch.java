package com.lormetra.monopoly;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches BaseActivity from the manifest's launch intent under Robolectric, lets the
 * idle start-up run, then plays the system's part as the player leaves the game. After resume the
 * system shows the window; its first traversal is the message after which the main thread idles.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<BaseActivity> controller =
                Robolectric.buildActivity(BaseActivity.class, intent).create().start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), android.os.Process.myPid(), null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
