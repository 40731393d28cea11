/*
 * Connects game script calls to the voice library and sends its results back to Lua. Record and
 * play entry points such as initFromNative, startRecord and stopPlay pack their arguments into a
 * Bundle. They then post a message, tagged with the command's enum ordinal, to one shared Handler,
 * and handleMessage calls the matching VoiceUtil method on that Handler's thread. uploadVoiceFile
 * and downloadVoiceFile skip the Handler and call VoiceUtil directly on the caller's thread.
 * Results come back through NativeNotify, whose methods queue work on the GL surface's thread that
 * wraps the values in JSON and calls a named global Lua function.
 */
package joy.audio;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lormetra.monopoly.ProductInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class JoyAudioLibJNIWrapper extends Handler implements JoyAudioConfig
{
    /**
     * VoiceUtil holds an instance of this as its callback. Every method defers its work with
     * queueEvent, so the Lua call runs on the GL thread rather than on the caller's thread. If
     * building the JSON throws, the Runnable returns without calling Lua.
     */
    static public class NativeNotify implements ProcessResultNotify {
        //notify process result
        @Override
        public void RecordStatusNotify(final boolean recOK, final String reason){
            Cocos2dxActivity.getGLSurfaceView().queueEvent(new Runnable() {
                @Override
                public void run() {
                    Log.d("AudioLib recOK reason", recOK + "," + reason);
                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("recOK", recOK);
                        jb.put("reason", reason);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    // Lua receives a JSON string with keys recOK and reason. After a successful
                    // stopRecord these are true and "OK"; after a cancel they are false and
                    // "cancel".
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("nativeRecordStatusNotify", jb.toString());
                }});
        }
        @Override
        public void PlayStatusNotfiy(final boolean playOK, final String reason){
            Cocos2dxActivity.getGLSurfaceView().queueEvent(new Runnable() {
                @Override
                public void run() {
                    Log.d("AudioLib playOK reason", playOK + "," + reason);
                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("playOK", playOK);
                        jb.put("reason", reason);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    // When VoiceUtil sees the engine's finished code, this carries playOK true and
                    // reason "end". Every other play code carries false and "error".
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("nativePlayStatusNotify", jb.toString());
                }});
        }

        @Override
        public void HttpUploadResult(final String questID, final int retCode, final String responseData){
            Cocos2dxActivity.getGLSurfaceView().queueEvent(new Runnable() {
                @Override
                public void run() {
                    String encode="";
                    try {
                        // CR and LF characters are removed before URL-encoding as UTF-8. If the
                        // encoding fails, encode stays empty.
                        encode = URLEncoder.encode((responseData.replaceAll("\r|\n","")), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }


                    // The encoded text only reaches this log line and is not sent to Lua.
                    Log.d("AudioLib UploadResult", questID + "," + retCode + "," + responseData+","+encode);
                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("questID", questID);
                        jb.put("retCode", retCode);
                        // Lua gets the fixed string "uploadOk" in place of the file contents.
                        // Success is carried by retCode, which VoiceUtil sets to 200 or -1, and
                        // questID is the file ID the engine reported.
                        jb.put("responseData", "uploadOk");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("nativeUploadStatusNotify", jb.toString());
                }});
        }

        @Override
        public void HttpDownloadResult(final String questID, final int retCode, final String responseData){
            Cocos2dxActivity.getGLSurfaceView().queueEvent(new Runnable() {
                @Override
                public void run() {
                    Log.d("AudioLib DownloadResult", questID + "," + retCode + "," + responseData);
                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("questID", questID);
                        jb.put("retCode", retCode);
                        // As with upload, Lua gets the fixed string "downloadOk", and retCode of
                        // 200 or -1 tells whether the download and the read of the local file
                        // worked.
                        jb.put("responseData", "downloadOk");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("nativeDownloadStatusNotify", jb.toString());
                }});
        }

        //event happen
        @Override
        public void VolumneChangeNotify(final int value){
            Cocos2dxActivity.getGLSurfaceView().queueEvent(new Runnable() {
                @Override
                public void run() {
                    Log.d("AudioLib VolumneChange", value+"");
                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("value", value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    // The volume value is forwarded unchanged as the single key "value".
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("nativeVolumeChangedNotify", jb.toString());
                }});
        }
    }

    /**
     * sActivity is set by initFromJava and read only when the init command is handled.
     * initFromJava must therefore run before that command is handled.
     */
    static Activity sActivity;

    /**
     * This is created by initFromJava and handed to VoiceUtil.init as its callback. If init is
     * handled before initFromJava, VoiceUtil's callback stays null.
     */
    static NativeNotify sNativeNotify;

    private static JoyAudioLibJNIWrapper sWrapper;

    /**
     * The first call creates the instance. Because it is a Handler built with the no-argument
     * constructor, it binds to the Looper of the thread making that first call, and construction
     * fails if that thread has no Looper. That thread then runs every handleMessage.
     */
    public  static JoyAudioLibJNIWrapper sharedInstance(){
        if (sWrapper==null){
            sWrapper=new JoyAudioLibJNIWrapper();
        }

        return sWrapper;
    }

    /**
     * msg.what carries the enum ordinal so handleMessage can map it back through values(). obj may
     * be null for commands without arguments. The call returns at once, and the VoiceUtil work
     * happens when the Looper delivers the message.
     */
    protected static void invokeMainThreadMethod(JoyAudioNativeInterface jani,Bundle obj)
    {
        Message msg = JoyAudioLibJNIWrapper.sharedInstance().obtainMessage();
        msg.what = jani.ordinal();
        msg.obj = obj;
        sharedInstance().sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        // This relies on msg.what being an ordinal set by invokeMainThreadMethod, since any other
        // value would index outside values().
        JoyAudioNativeInterface jani= JoyAudioNativeInterface.values()[msg.what];
        Bundle obj=(Bundle)msg.obj;
        switch (jani)
        {
            case kJoyAudioNativeInit:
            {
                // These keys must match those written by initFromNative.
                String upUrl = obj.getString("upUrl");
                String downUrl = obj.getString("downUrl");
                String gameVer = obj.getString("gameVer");
                // agentCode gets a fixed prefix before being passed on. VoiceUtil.init sets up the
                // engine only on its first call; later calls only replace its callback and
                // activity.
                String agentKey = "Monopoly#"+obj.getString("agentCode");
                VoiceUtil.init(sNativeNotify, sActivity,upUrl,downUrl,gameVer,agentKey);
                break;
            }
            case kJoyAudioNativeStartRecord:
            {
                VoiceUtil.startRecord();
                break;
            }
            case kJoyAudioNativeStopRecord:
                VoiceUtil.stopRecord();
                break;
            case kJoyAudioNativeCancelRecord:
                VoiceUtil.cancelRecord();
                break;
            case kJoyAudioNativeStartPlay:
            {
                // Only Init and StartPlay read the Bundle; the other cases ignore obj, which is
                // null for them.
                String filepath = obj.getString("filepath");
                VoiceUtil.startPlay(filepath);
                break;
            }
            case kJoyAudioNativeStopPlay:
                VoiceUtil.stopPlay();
                break;
            default:
                Log.e("JoyAudio", "unsupported method: " + jani.name());
                break;
        }
    }

    /**
     * Each call replaces the activity and creates a new NativeNotify. A later init command passes
     * the new pair to VoiceUtil.
     */
    public void initFromJava(Activity activity){
        sActivity = activity;
        sNativeNotify = new NativeNotify();
    }

    native static void nativeRecordStatusNotify(boolean recOK,String reason);
    native static void nativePlayStatusNotify(boolean playOK,String reason);

    native static void nativeUploadStatusNotify(String questID, int retCode, String responseData);
    native static void nativeDownloadStatusNotify(String questID, int retCode, String responseData);

    native static void nativeVolumeChangedNotify(int value);

    /**
     * The call returns before init runs; the engine is configured when the Handler's thread
     * processes the message.
     */
    public static void initFromNative(final String upUrl, final String downUrl, final String gameVer, final String agentCode) {
        Bundle bundle=new Bundle();
        bundle.putString("upUrl",upUrl);
        bundle.putString("downUrl",downUrl);
        bundle.putString("gameVer",gameVer);
        bundle.putString("agentCode",agentCode);

        invokeMainThreadMethod(JoyAudioNativeInterface.kJoyAudioNativeInit, bundle);
    }

    public static boolean startRecord(String recordingPath)
    {
        // initRecord runs synchronously so the recording path is stored before the posted
        // StartRecord command reads it. It needs the activity that VoiceUtil.init set. Nothing is
        // posted when it returns false.
        boolean bRetSuc = VoiceUtil.initRecord(recordingPath);
        if(bRetSuc)
        {
            invokeMainThreadMethod(JoyAudioNativeInterface.kJoyAudioNativeStartRecord, null);
        }
        else
        {
            Log.d("cocos2d-x debug", "startRecord failed! " + recordingPath);
        }
        return bRetSuc;
    }
    public static void stopRecord()
    {
        invokeMainThreadMethod(JoyAudioNativeInterface.kJoyAudioNativeStopRecord, null);
    }
    public static void cancelRecord()
    {
        invokeMainThreadMethod(JoyAudioNativeInterface.kJoyAudioNativeCancelRecord, null);
    }
    /**
     * The method returns true as soon as the command is posted. A missing or empty file is only
     * logged later by VoiceUtil, and engine results reach Lua through the play callback.
     */
    public static boolean startPlay(String filePath)
    {
        Bundle bundle=new Bundle();
        bundle.putString("filepath",filePath);
        invokeMainThreadMethod(JoyAudioLibJNIWrapper.JoyAudioNativeInterface.kJoyAudioNativeStartPlay, bundle);
        return true;
    }

    public static void stopPlay() {
        invokeMainThreadMethod(JoyAudioLibJNIWrapper.JoyAudioNativeInterface.kJoyAudioNativeStopPlay, null);
    }
    public static boolean uploadVoiceFile(String url, String filePath, String roleInfoJson){
        boolean isSuc=false;

        try {
            // roleInfoJson must be JSON that RoleInfo.parse accepts. On a JSONException nothing is
            // uploaded and false is returned.
            ProductInfo.RoleInfo roleInfo=ProductInfo.RoleInfo.parse(roleInfoJson);
            Log.d("AudioLib uploadFile", roleInfo.userID+","+roleInfo.serverID+","+roleInfo.roleName+","+roleInfo.roleLevel);

            // true means VoiceUtil accepted the request. The upload's outcome reaches Lua later
            // through HttpUploadResult.
            isSuc=VoiceUtil.uploadVoiceFile(url, filePath, roleInfo.userID,roleInfo.serverID,roleInfo.roleName,roleInfo.roleLevel);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return isSuc;
    }

    /**
     * token must be non-null, since it is read before VoiceUtil's checks. On a JSONException in
     * roleInfoJson, false is returned and nothing is requested.
     */
    public static boolean downloadVoiceFile(String filePath, String fileID, String token, String roleInfoJson){
        boolean isSuc=false;

        try {
            ProductInfo.RoleInfo roleInfo=ProductInfo.RoleInfo.parse(roleInfoJson);
            Log.d("AudioLib downloadFile", roleInfo.userID+","+roleInfo.serverID+","+roleInfo.roleName+","+roleInfo.roleLevel);

            // strip trailing newlines
            String destStr=token;
            // This removes only trailing '\n' characters, one per pass: "abc\n\n" becomes "abc",
            // and a '\r' is kept. A token made only of newlines ends up empty, which VoiceUtil
            // rejects with false.
            while (destStr.length() > 0){
                char lastChar=destStr.charAt(destStr.length()-1);
                if (lastChar=='\n'){
                    destStr = destStr.substring(0,destStr.length()-1);
                }
                else
                {
                    break;
                }
            }

            // true means the engine took the download; the outcome reaches Lua later through
            // HttpDownloadResult.
            isSuc=VoiceUtil.downloadVoiceFile(filePath, fileID,destStr, roleInfo.userID,roleInfo.serverID,roleInfo.roleName,roleInfo.roleLevel);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return isSuc;
    }
}
