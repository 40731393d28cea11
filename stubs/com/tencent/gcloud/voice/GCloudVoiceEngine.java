/*
 * Stand-in for Tencent's GCloud voice engine: no voice server, no network and no audio device.
 * The microphone gives the bytes of the file that the system property gcloudvoice.mic names, or
 * one second of 16-bit silence; the voice server is the folder that gcloudvoice.server names, or
 * one under java.io.tmpdir, where an upload is kept under a new file id. An upload of a missing file
 * is refused at once; other results reach the notify on the next Poll, in order.
 */
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GCloudVoiceEngine {

    public static final int SUCCESS = 0;
    /** OnPlayRecordedFile's code when the playback finished. */
    public static final int PLAY_FINISHED = 21;
    public static final int FILE_FAILED = 1;
    public static final int NOT_RECORDING = 2;
    public static final int NO_SUCH_FILE = 3;

    private static final int SAMPLE_RATE = 16000;
    private static GCloudVoiceEngine sInstance;

    private Context mContext;
    private Activity mActivity;
    private String mAppID;
    private String mAppKey;
    private String mOpenID;
    private String mServerInfo;
    private int mMode;
    private int mSpeakerVolume;
    private IGCloudVoiceNotify mNotify;

    private final List<Runnable> mCallbacks = new ArrayList<Runnable>();
    private String mRecordingPath;
    private byte[] mMicData;
    private Runnable mPlayback;
    private byte[] mPlayData;

    public static synchronized GCloudVoiceEngine getInstance() {
        if (sInstance == null) {
            sInstance = new GCloudVoiceEngine();
        }
        return sInstance;
    }

    public int init(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
        return SUCCESS;
    }

    public int SetAppInfo(String appID, String appKey, String openID) {
        mAppID = appID;
        mAppKey = appKey;
        mOpenID = openID;
        return SUCCESS;
    }

    public int SetServerInfo(String url) {
        mServerInfo = url;
        return SUCCESS;
    }

    public int Init() {
        return SUCCESS;
    }

    public int SetMode(int mode) {
        mMode = mode;
        return SUCCESS;
    }

    public int SetSpeakerVolume(int volume) {
        mSpeakerVolume = volume;
        return SUCCESS;
    }

    public int SetNotify(IGCloudVoiceNotify notify) {
        mNotify = notify;
        return SUCCESS;
    }

    public int ApplyMessageKey(int msTimeout) {
        mCallbacks.add(new Runnable() {
            @Override
            public void run() {
                mNotify.OnApplyMessageKey(SUCCESS);
            }
        });
        return SUCCESS;
    }

    public int StartRecording(String filePath) {
        String mic = System.getProperty("gcloudvoice.mic");
        try {
            // Takes the recording from the file that gcloudvoice.mic names, or from one second of
            // zeroed 16-bit samples at 16 kHz, where the real engine captures sound from the
            // device microphone.
            mMicData = mic != null ? Files.readAllBytes(new File(mic).toPath()) : new byte[SAMPLE_RATE * 2];
        } catch (IOException e) {
            return FILE_FAILED;
        }
        mRecordingPath = filePath;
        return SUCCESS;
    }

    public int StopRecording() {
        if (mRecordingPath == null) {
            return NOT_RECORDING;
        }
        try {
            Files.write(new File(mRecordingPath).toPath(), mMicData);
            return SUCCESS;
        } catch (IOException e) {
            return FILE_FAILED;
        } finally {
            mRecordingPath = null;
            mMicData = null;
        }
    }

    public int PlayRecordedFile(final String filePath) {
        StopPlayFile();
        try {
            mPlayData = Files.readAllBytes(new File(filePath).toPath());
        } catch (IOException e) {
            return NO_SUCH_FILE;
        }
        mPlayback = new Runnable() {
            @Override
            public void run() {
                mPlayback = null;
                mPlayData = null;
                mNotify.OnPlayRecordedFile(PLAY_FINISHED, filePath);
            }
        };
        mCallbacks.add(mPlayback);
        return SUCCESS;
    }

    public int StopPlayFile() {
        mCallbacks.remove(mPlayback);
        mPlayback = null;
        mPlayData = null;
        return SUCCESS;
    }

    public int UploadRecordedFile(final String filePath, int msTimeout) {
        if (!new File(filePath).isFile()) {
            return NO_SUCH_FILE;
        }
        final String fileID = UUID.randomUUID().toString();
        // Copies the file into a local folder under a random id, where the real engine sends it to
        // a voice server over the network.
        final int code = copy(new File(filePath), new File(serverFolder(), fileID));
        mCallbacks.add(new Runnable() {
            @Override
            public void run() {
                mNotify.OnUploadFile(code, filePath, fileID);
            }
        });
        return SUCCESS;
    }

    public int DownloadRecordedFile(final String fileID, final String downloadFilePath, int msTimeout) {
        final int code = copy(new File(serverFolder(), fileID), new File(downloadFilePath));
        mCallbacks.add(new Runnable() {
            @Override
            public void run() {
                mNotify.OnDownloadFile(code, downloadFilePath, fileID);
            }
        });
        return SUCCESS;
    }

    public int GetMicLevel() {
        return peak(mMicData);
    }

    public int GetSpeakerLevel() {
        return peak(mPlayData);
    }

    public int Poll() {
        List<Runnable> due = new ArrayList<Runnable>(mCallbacks);
        mCallbacks.clear();
        for (Runnable callback : due) {
            callback.run();
        }
        return SUCCESS;
    }

    private static File serverFolder() {
        File folder = new File(System.getProperty("gcloudvoice.server",
                new File(System.getProperty("java.io.tmpdir"), "gcloudvoice-server").getPath()));
        folder.mkdirs();
        return folder;
    }

    private static int copy(File from, File to) {
        if (!from.isFile()) {
            return NO_SUCH_FILE;
        }
        try {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return SUCCESS;
        } catch (IOException e) {
            return FILE_FAILED;
        }
    }

    /** The loudest of the little-endian 16-bit samples, 0 for none. */
    private static int peak(byte[] pcm) {
        int peak = 0;
        for (int i = 0; pcm != null && i + 1 < pcm.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        return peak;
    }
}
