/*
 * Drives the GCloud voice engine for recording, playback and voice file transfer, and reports
 * outcomes through a ProcessResultNotify callback. init configures the shared engine once and
 * registers a Notify listener. It also starts a daemon Timer that every 500 ms posts a message so
 * handler calls engine.Poll. stopRecord and cancelRecord report to the callback at once. Upload,
 * download and playback results arrive later in Notify, which reads the local file and forwards a
 * 200 or -1 code. All state is static, and engine and callbackNotifier stay null until init, so
 * init must come first.
 */
package joy.audio;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.tencent.gcloud.voice.IGCloudVoiceNotify;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceUtil {

	/**
	 * This is read by initRecord to find the app's files directory, so it needs init first.
	 */
	protected static Activity mActivity;
	/**
	 * This guard makes engine setup and the poll timer happen once per class lifetime, however
	 * often init is called.
	 */
	private static boolean _bEngineInit = false;
	/**
	 * This is set by initRecord and read by startRecord. It is null if initRecord never ran.
	 */
	private static String _recordingPath;
	private static String _downloadPath;
	private static String _fileID;
	private static String appID = "YOUR_GCLOUD_APP_ID";
	private static String appKey = "YOUR_GCLOUD_APP_KEY";
	private static String udpPath = "udp://cn.voice.gcloudcs.com:10001";

	// polls the voice engine on the main thread
	static final Handler handler = new Handler() {
	    // Only what == 1, sent by init's timer, triggers a poll. The Handler binds to the Looper
	    // of the thread that initializes VoiceUtil, so Poll runs on that thread.
	    public void handleMessage(Message msg) {
	      if (msg.what == 1) engine.Poll();
	      super.handleMessage(msg);
            }
	  };

	public static void init(ProcessResultNotify notify, Activity mActivity, String upUrl, String downUrl, String gameVer, String agentCode) {

		callbackNotifier = notify;
		VoiceUtil.mActivity = mActivity;

		// Later calls skip this block and only replace callbackNotifier and mActivity, which
		// therefore always hold the most recent arguments.
		if(!_bEngineInit)
		{
			_bEngineInit = true;

			engine = GCloudVoiceEngine.getInstance();

			// openID is a millisecond timestamp taken when the class is initialized, so it changes
			// with each new process.
			engine.SetAppInfo(appID, appKey, openID);
			engine.SetServerInfo(udpPath);
			engine.Init();
			engine.ApplyMessageKey(10000);
			engine.SetMode(1);
			engine.SetSpeakerVolume(150);
			Notify gcloud = new Notify();
			// Notify is registered here, and its methods report through callbackNotifier, which
			// must already be set above.
			engine.SetNotify(gcloud);
			// 启动定时器
			Timer timer = new Timer(true);
			TimerTask task = new TimerTask() {
				public void run() {

					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			// The first tick comes after 500 ms, then every 500 ms. The timer runs as a daemon,
			// and no reference to it or the task is kept.
			timer.schedule(task, 500, 500);
		}
	}

	/**
	 * Stores the path that startRecord later hands to the engine and sets _downloadPath to
	 * download.dat in the app's files directory. In every case it returns true.
	 */
	public static boolean initRecord(String recordingPath)
	{
		boolean bRetSuc = true;

		File downloadPath = new File(mActivity.getFilesDir(), "download.dat");

		_recordingPath = recordingPath;
		_downloadPath = downloadPath.getAbsolutePath();

		Log.i(TAG, "initRecord fullpath: " + _recordingPath + "," + _downloadPath);

		return bRetSuc;
	}

	/**
	 * The engine's current speaker level is returned unchanged and logged.
	 */
	public static int GetSpeakerLevel(){
	    int speakerLevel = engine.GetSpeakerLevel();
	    Log.i(TAG, "GetSpeakerLevel:" + speakerLevel);
	    return speakerLevel;
	}

	public static int GetMicLevel(){
      int MicLevel = engine.GetMicLevel();
      Log.i(TAG, "GetMicLevel:" + MicLevel);
      return MicLevel;
    }

	public static void startRecord() {
		// The engine's return code is only logged; no callback is made here. The outcome is
		// reported when recording stops.
		int nRetCode = engine.StartRecording(_recordingPath);
		Log.i(TAG, "StartRecording with" + nRetCode + "," + _recordingPath);
	}

	public static void stopRecord() {

		int nRetCode = engine.StopRecording();
		Log.i(TAG, "StopRecording with" + nRetCode);
		// A return of 0 gives recOK true and "OK". Any other code, say 5, gives false and "record
		// error5".
		if(nRetCode == 0){
			callbackNotifier.RecordStatusNotify(true, "OK");
			Log.i(TAG, "record end");

		}
		else{
			callbackNotifier.RecordStatusNotify(false, ("record error" + nRetCode));
			Log.e(TAG, "record error");
		}
	}

	/**
	 * This reports through the same record callback as stopRecord, with recOK false and reason
	 * "cancel" when the recording stopped.
	 */
	public static void cancelRecord() {

		int nRetCode = engine.StopRecording();
		Log.i(TAG, "cancelRecord with" + nRetCode);
		if(nRetCode == 0){
			callbackNotifier.RecordStatusNotify(false, "cancel");
			Log.i(TAG, "record end");

		}
		else{
			callbackNotifier.RecordStatusNotify(false, ("record error" + nRetCode));
			Log.e(TAG, "record error");
		}
	}

    private static Thread voiceThread;
    private static int volumeValue;

	public static final int EVENT_PLAY_OVER = 256;
	public static final int EVENT_PLAY_ERROR = 257;
	public static final int EVENT_PLAY_INTERRUP = 258;

	public static void startPlay(String filePath) {

		// The whole file is read only to check that it can be opened and is non-empty; the engine
		// plays from the path. On a null or empty result, the method returns without calling the
		// callback.
		byte[] pcmData = getPCMData(filePath);

		if (pcmData == null) {
			Log.e(TAG, "读取文件失败" + filePath);
			return;
		}
		if (pcmData.length == 0) {
			Log.e(TAG, "音频文件长度为0" + filePath);
			return;
		}
		int nRetCode = engine.PlayRecordedFile(filePath);
    	Log.i(TAG, "PlayRecordedFile with" + nRetCode +","+ filePath);
	}

	public static void stopPlay() {

		int nRetCode = engine.StopPlayFile();
		Log.i(TAG, "StopPlayFile with" + nRetCode);

	}

	/**
	 * This is passed to SetAppInfo in init.
	 */
	private static String openID = Long.toString(System.currentTimeMillis());
	private static String TAG = "JoyAudioLib";

	/**
	 * The first four fields hold the account, server, character name and level last passed to
	 * uploadVoiceFile or downloadVoiceFile.
	 */
	public static String strAccount = "";
	public static String strPlayerServer = "";
	public static String strCharacterName = "";
	public static int nPlayerLevel = -1;
	public static String strChannel = "";
	public static String strGameVersion = "";
	public static String strUploadUrl = "";
	public static String strDownloadUrl = "";

	/**
	 * This stays null until init, so any engine call made before init throws a
	 * NullPointerException.
	 */
	private static GCloudVoiceEngine engine;
	/**
	 * This is set on every init call and used by stopRecord, cancelRecord and the Notify
	 * callbacks.
	 */
	private static ProcessResultNotify callbackNotifier;

	/**
	 * Every string argument must be non-null and non-empty, or false is returned. Otherwise this
	 * returns whether the engine took the upload (ret 0). The result arrives later through
	 * OnUploadFile.
	 */
	public static boolean uploadVoiceFile(String url, String filePath, String strAccount,String strPlayerServer,String strCharacterName,int nPlayerLevel){
		if(url==null || filePath==null || strAccount==null || strPlayerServer==null || strCharacterName==null ||
				url.length()==0 || filePath.length()==0 || strAccount.length()==0 || strPlayerServer.length()==0 || strCharacterName.length()==0){
			Log.e("AudioLib","uploadVoiceFile 参数有问题");
			return false;
		}

		// These are stored only after every argument passes the check above.
		VoiceUtil.strAccount = strAccount;
		VoiceUtil.strPlayerServer = strPlayerServer;
		VoiceUtil.strCharacterName = strCharacterName;
		VoiceUtil.nPlayerLevel = nPlayerLevel;


		JSONObject param = new JSONObject();
		try {
			param.put("28", strAccount);
			param.put("29", strPlayerServer);
			param.put("30", strCharacterName);
			param.put("31", "" + nPlayerLevel);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		// The timeout goes to the engine unchanged.
		int timeout = 10000;

		int ret=engine.UploadRecordedFile(filePath,timeout);

		Log.i(TAG, "UploadRecordedFile with" + ret);

		// The returned value reflects only whether the engine took the request; the transfer
		// result comes later.
		return ret == 0;
	}

	/**
	 * Same rule as upload: every argument, token included, must be non-null and non-empty, and
	 * the engine must take the download. The result arrives through OnDownloadFile.
	 */
	public static boolean downloadVoiceFile(String filePath, String fileID, String token,String strAccount,String strPlayerServer,String strCharacterName,int nPlayerLevel){
		if(filePath==null || fileID==null || token==null || strAccount==null || strPlayerServer==null || strCharacterName==null ||
				filePath.length()==0 || fileID.length()==0 || token.length()==0 || strAccount.length()==0 || strPlayerServer.length()==0 || strCharacterName.length()==0){
			return false;
		}

		VoiceUtil.strAccount = strAccount;
		VoiceUtil.strPlayerServer = strPlayerServer;
		VoiceUtil.strCharacterName = strCharacterName;
		VoiceUtil.nPlayerLevel = nPlayerLevel;

		JSONObject param = new JSONObject();
		try {
			param.put("28", strAccount);
			param.put("29", strPlayerServer);
			param.put("30", strCharacterName);
			param.put("31", "" + nPlayerLevel);

			param.put("96", token);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		Log.i(TAG, "DownloadRecordedFile param"+token +","+filePath+","+fileID);
		int timeout = 5000;

        int engineRet = engine.DownloadRecordedFile(fileID,filePath,timeout);
		Log.i(TAG, "DownloadRecordedFile with" + engineRet +" and fid ");

		return engineRet == 0;
	}

	// /////////////////////回调函数的定义位置
	static class Notify implements IGCloudVoiceNotify {

		/**
		 * Only OnMemberVoice logs with this tag; the other callbacks use TAG.
		 */
		public final String tag = "GCloudVoiceNotify";

		public void OnJoinRoom(int code, String roomName, int memberID) {
			Log.i(TAG, "OnJoinRoom CallBack code=" + code + " roomname:" + roomName + " memberID:" + memberID);
		}

		public void OnStatusUpdate(int status, String roomName, int memberID) {
			Log.i(TAG, "OnStatusUpdate CallBack code=" + status + " roomname:" + roomName + " memberID:" + memberID);
		}

		public void OnQuitRoom(int code, String roomName) {
			Log.i(TAG, "OnQuitRoom CallBack code=" + code + " roomname:" + roomName);
		}

		/**
		 * member is read as pairs, with member[2i] an ID and member[2i+1] a state, so it must hold
		 * at least 2 * count entries.
		 */
		public void OnMemberVoice(int[] member, int count) {
			Log.i(tag, "OnMemberVoice CallBack count:" + count);
			String onmembervoice="OnMemberVoice Callback ";

			for(int i=0;i<count;i++){
			    onmembervoice+=" memberid:" + member[i * 2];
                onmembervoice+=" state:" + member[i * 2 + 1];
			}
		}

		/**
		 * The local file is read back as UTF-8 whatever code is. retCode is 200 if code is 0 and
		 * the read succeeds, and -1 otherwise; code itself is not forwarded.
		 */
		public void OnUploadFile(int code, String filePath, String fileID) {
			Log.i(TAG, "OnUploadFile CallBack code=" + code + " filePath:" + filePath + " fileID:" + fileID);
			String responseData = "";
			// This keeps the file ID of the most recent upload callback.
			_fileID = fileID;
			int retCode = code == 0 ? 200 : -1;

			try {
				// getBytesFromFile returns null on failure, and new String(null, ...) then throws.
				// The catch turns that into "file open error" with retCode -1. So code 0 with an
				// unreadable file still reports -1.
				byte[] data = getBytesFromFile(new File(filePath));
				responseData = new String(data, "UTF-8");
			} catch (Exception e) {
				responseData = "file open error";
				e.printStackTrace();
				retCode = -1;
			}
			callbackNotifier.HttpUploadResult( fileID, retCode, responseData);
		}

		public void OnDownloadFile(int code, String filePath, String fileID) {
			Log.i(TAG, "OnDownloadFile CallBack code=" + code + " filePath:" + filePath + " fileID:" + fileID);

			String responseData = "";
			// As with upload, code 0 and a readable file give 200. A nonzero code gives -1, even
			// though the file is still read.
			int retCode = code == 0 ? 200 : -1;
			try {
				byte[] data = getBytesFromFile(new File(filePath));
				responseData = new String(data, "UTF-8");
			} catch (Exception e) {
				responseData = "file open error";
				e.printStackTrace();
				retCode = -1;
			}

			callbackNotifier.HttpDownloadResult( fileID, retCode, responseData);
		}

		/**
		 * Every code other than 21 is reported to Lua as a failed play.
		 */
		public void OnPlayRecordedFile(int code, String filePath) {
			Log.i(TAG, "OnPlayRecordedFile CallBack code=" + code + " filePath:" + filePath);
			// 21: playback finished
			if(code == 21){
				Log.i(TAG, "播放结束");
				callbackNotifier.PlayStatusNotfiy(true, "end");
			}
			else{
				Log.e(TAG, "播放错误");
				callbackNotifier.PlayStatusNotfiy(false, "error");
			}
		}

		public void OnApplyMessageKey(int code) {
			Log.i(TAG, "OnApplyMessageKey CallBack code=" + code);
		}

		public void OnSpeechToText(int code, String fileID, String result) {
			Log.i(TAG, "OnSpeechToText CallBack code=" + code + " fileID:" + fileID + " result:" + result);
		}

		public void OnRecording(char[] data, int dataLength) {
			Log.i(TAG, "OnRecording CallBack  nDataLength:" + dataLength);
		}

		@Override
		public void OnStreamSpeechToText(int code, int errorCode, String text) {
			Log.i(TAG, "OnStreamSpeechToText CallBack  result:" + text);
		}

	}

	/**
	 * Returns null for a null or empty path, a file that cannot be opened, or a read error;
	 * otherwise it returns a buffer sized to the file.
	 */
	public static byte[] getPCMData(String strPath) {
		if (null == strPath || strPath.equals("")) {
			return null;
		}
		File file = new File(strPath);
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		// The file length is cast to int, and a single read call fills the buffer. An empty file
		// yields a zero-length array, which startPlay treats as an error.
		int length = (int) file.length();
		byte[] datarecode = new byte[length];
		try {
			fin.read(datarecode);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return datarecode;
	}

	/**
	 * Reads the file in 1024-byte chunks until read returns -1 and returns the collected bytes. It
	 * returns null on any IOException.
	 */
	public static byte[] getBytesFromFile(File f) {
		FileInputStream stream = null;
		ByteArrayOutputStream out = null;
		try {
			stream = new FileInputStream(f);
			out = new ByteArrayOutputStream(1024);
			byte[] b = new byte[1024];
			int n;
			while ((n = stream.read(b)) != -1)
				out.write(b, 0, n);
			stream.close();
			out.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This is reached only after an IOException. A missing file lands here with stream still
		// null, and the method then returns null.
		try {
			if (stream != null)
				stream.close();
			if (out != null)
				out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
