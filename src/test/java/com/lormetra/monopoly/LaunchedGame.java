package com.lormetra.monopoly;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches BaseActivity from the manifest's launch intent, as the start does, and reads what
 * reached the Lua stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedGame {

    protected ActivityController<BaseActivity> controller;
    protected BaseActivity activity;

    @Before
    public void forgetLua() {
        Cocos2dxLuaJavaBridge.calls.clear();
    }

    protected void launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(BaseActivity.class, intent).create().start().resume().visible();
        activity = controller.get();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets VoiceUtil's 500 ms timer poll the voice engine at least once. */
    protected static void pollVoice() throws InterruptedException {
        idle();
        Thread.sleep(700);
        idle();
    }

    /** Polls the voice engine until the Lua global function is called, for up to five seconds. */
    protected static List<JSONObject> awaitLua(String function) throws Exception {
        idle();
        for (int i = 0; i < 50 && lua(function).isEmpty(); i++) {
            Thread.sleep(100);
            idle();
        }
        return lua(function);
    }

    /** The arguments of each call to the Lua global function, as JSON. */
    protected static List<JSONObject> lua(String function) throws JSONException {
        List<JSONObject> arguments = new ArrayList<JSONObject>();
        synchronized (Cocos2dxLuaJavaBridge.calls) {
            for (String call : Cocos2dxLuaJavaBridge.calls) {
                if (call.startsWith(function + " ")) {
                    arguments.add(new JSONObject(call.substring(function.length() + 1)));
                }
            }
        }
        return arguments;
    }
}
