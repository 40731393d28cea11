/*
 * Exposes voice recording, playback and transfer to Lua as static methods, mostly logging and
 * forwarding to JoyAudioLibJNIWrapper or VoiceUtil. staticActivity is set by setContent, while
 * testLuaCallback uses BaseActivity.mActivity to reach the UI thread. Parsed results go back to
 * Lua through a callback handle that is released after it is used.
 */
package com.lormetra.monopoly;

import android.app.Activity;
import android.util.Log;

import joy.audio.JoyAudioLibJNIWrapper;
import joy.audio.VoiceUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: joy SDK api
 */
public class JoyManager {
    private static JoyManager sInstance;
    public static Activity staticActivity;


    public static void setContent(Cocos2dxActivity act) {
        staticActivity = act;
    }

    /**
     * Lazy singleton with no locking, created on the first call.
     */
    public static JoyManager getInstance() {
        if (sInstance == null) {
            sInstance = new JoyManager();
        }
        return sInstance;
    }

    public static void initVoice(String url, String cacheDir, String openid, String token) {
        Log.d("JoyManager", "initVoice");
        JoyAudioLibJNIWrapper.initFromNative(url, cacheDir, openid, token);
    }

    /**
     * Constant string; it does not depend on any runtime state.
     */
    public static String getProvider() {
        return  "TapTap";
    }

    public static void startRecord(String record) {
        Log.d("JoyManager", "startRecord");
        JoyAudioLibJNIWrapper.startRecord(record);
    }

    public static void stopRecord() {
        Log.d("JoyManager", "stopRecord");
        JoyAudioLibJNIWrapper.stopRecord();
    }

    public static void cancelRecord() {
        Log.d("JoyManager", "cancelRecord");
        JoyAudioLibJNIWrapper.cancelRecord();
    }

    public static void startPlay(String voice) {
        Log.d("JoyManager", "startPlay");
        JoyAudioLibJNIWrapper.startPlay(voice);
    }

    public static void stopPlay() {
        Log.d("JoyManager", "stopPlay");
        JoyAudioLibJNIWrapper.stopPlay();
    }

    public static int GetSpeakerLevel() {
        return VoiceUtil.GetSpeakerLevel();
    }

    public static int GetMicLevel() {
        return VoiceUtil.GetMicLevel();
    }

    public static boolean uploadVoiceFile(String token, String filePath, String roleInfoJson) {
        return JoyAudioLibJNIWrapper.uploadVoiceFile(token, filePath, roleInfoJson);
    }

    public static boolean downloadVoiceFile(String path, String roleInfoJson, String token, String voiceId) {
        // Arguments are reordered: the wrapper takes voiceId second and roleInfoJson last, unlike
        // this method's parameter list.
        return JoyAudioLibJNIWrapper.downloadVoiceFile(path, voiceId, token, roleInfoJson);
    }

    public static void testLuaCallback(final int callback, final String args) {
        // Needs BaseActivity.onCreate to have run, since mActivity is static and null before then.
        BaseActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(args);
                    // Throws if either key is missing or has the wrong type. In that case the
                    // callback gets "error" and is released.
                    object.getInt("id");
                    object.getString("val");
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "ok");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                } catch (JSONException e) {
                    // Only JSONException is caught here, so any other exception skips both the
                    // "error" reply and the release.
                    e.printStackTrace();
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "error");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                }
            }
        });
    }
}
