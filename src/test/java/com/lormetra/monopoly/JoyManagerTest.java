/*
 * Exercises the voice calls JoyManager offers Lua: engine set-up, recording, playback, upload and
 * download of voice files, level readings and a Lua callback echo. The @Before method launches the
 * game and initialises voice, so every test starts with a configured engine. Results reach Lua
 * asynchronously, so tests run idle, pollVoice or awaitLua before reading the recorded calls.
 * record starts and stops a recording in the temporary folder and is the usual first step.
 */
package com.lormetra.monopoly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowLog;

public class JoyManagerTest extends LaunchedGame {

    /**
     * Has the same four keys that ProductInfo.RoleInfo.parse reads, and serves as the role
     * argument of uploads and downloads.
     */
    private static final String ROLE = "{\"userID\":\"u1\",\"serverID\":\"s1\",\"roleName\":\"Ann\",\"roleLevel\":3}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void initVoice() {
        launch();
        JoyManager.initVoice("u", "d", "o", "t");
        idle();
    }

    @Test
    public void initVoiceConfiguresTheEngineOnlyOnce() throws Exception {
        // A second init after the one in @Before. pollVoice gives the engine's timer time to apply
        // a configuration, if it were going to.
        JoyManager.initVoice("u", "d", "o", "t");
        pollVoice();

        // Each configuration applies for a message key once; only the first init may.
        int keys = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JoyAudioLib")) {
            keys += item.msg.startsWith("OnApplyMessageKey") ? 1 : 0;
        }
        // At most one apply is allowed: the first may not be logged, but a second would mean init
        // configured the engine again.
        assertTrue(keys <= 1);
    }

    @Test
    public void stopRecordWritesTheRecordingAndStoppingAgainIsAnError() throws Exception {
        File recording = record("a.pcm");

        assertTrue(recording.length() > 0);
        // record already stopped once, so this second stop produces a second status, with recOK
        // false and a reason of "record error" followed by digits.
        JoyManager.stopRecord();
        idle();

        assertEquals(2, lua("nativeRecordStatusNotify").size());
        JSONObject ok = lua("nativeRecordStatusNotify").get(0);
        assertTrue(ok.getBoolean("recOK"));
        assertEquals("OK", ok.getString("reason"));
        JSONObject error = lua("nativeRecordStatusNotify").get(1);
        assertFalse(error.getBoolean("recOK"));
        assertTrue(error.getString("reason").matches("record error\\d+"));
    }

    @Test
    public void cancelRecordIsNotReportedAsAFinishedRecording() throws Exception {
        File recording = new File(folder.getRoot(), "c.pcm");
        JoyManager.startRecord(recording.getPath());
        idle();
        // A cancelled recording sends recOK false, not the success sent for a stop.
        JoyManager.cancelRecord();
        idle();

        assertFalse(lua("nativeRecordStatusNotify").get(0).getBoolean("recOK"));
    }

    @Test
    public void startPlayReportsTheEndAndAMissingOrEmptyFileReportsNothing() throws Exception {
        File recording = record("p.pcm");

        JoyManager.startPlay(recording.getPath());
        JSONObject played = awaitLua("nativePlayStatusNotify").get(0);
        assertTrue(played.getBoolean("playOK"));
        assertEquals("end", played.getString("reason"));

        // Cleared so the empty-list check below only sees calls made for the missing and empty
        // files.
        Cocos2dxLuaJavaBridge.calls.clear();
        JoyManager.startPlay(new File(folder.getRoot(), "missing.pcm").getPath());
        // newFile creates a zero-length file, which must report nothing, the same as a missing
        // path.
        JoyManager.startPlay(folder.newFile("empty.pcm").getPath());
        pollVoice();
        assertTrue(lua("nativePlayStatusNotify").isEmpty());
    }

    @Test
    public void stopPlayStopsThePlayback() throws Exception {
        File recording = record("s.pcm");

        JoyManager.startPlay(recording.getPath());
        idle();
        // Stopping before the end means no end notice reaches Lua within the poll.
        JoyManager.stopPlay();
        pollVoice();

        assertTrue(lua("nativePlayStatusNotify").isEmpty());
    }

    @Test
    public void uploadVoiceFileTellsLuaTheFileIdAndReportsFailures() throws Exception {
        File recording = record("u.pcm");

        // true only means the request started. The result arrives later as retCode 200 with a
        // non-empty questID, the file id used for download.
        assertTrue(JoyManager.uploadVoiceFile("tok", recording.getPath(), ROLE));
        JSONObject upload = awaitLua("nativeUploadStatusNotify").get(0);
        assertEquals(200, upload.getInt("retCode"));
        assertFalse(upload.getString("questID").isEmpty());

        // Each of these returns false without sending a notice: empty token, unparsable role JSON
        // and a missing file.
        assertFalse(JoyManager.uploadVoiceFile("", recording.getPath(), ROLE));
        assertFalse(JoyManager.uploadVoiceFile("tok", recording.getPath(), "{\"userID\":"));
        assertFalse(JoyManager.uploadVoiceFile("tok", new File(folder.getRoot(), "missing.pcm").getPath(), ROLE));

        Cocos2dxLuaJavaBridge.calls.clear();
        // The server path lies under a plain file, so it can't be a directory. The upload still
        // starts (true) but reports retCode -1. Clearing the property in finally keeps later tests
        // on the default server.
        System.setProperty("gcloudvoice.server", new File(folder.newFile("down"), "server").getPath());
        try {
            assertTrue(JoyManager.uploadVoiceFile("tok", recording.getPath(), ROLE));
            assertEquals(-1, awaitLua("nativeUploadStatusNotify").get(0).getInt("retCode"));
        } finally {
            System.clearProperty("gcloudvoice.server");
        }
    }

    @Test
    public void downloadVoiceFileBringsTheUploadedBytesAndAnUnknownIdFails() throws Exception {
        File recording = record("d.pcm");
        JoyManager.uploadVoiceFile("tok", recording.getPath(), ROLE);
        String fileId = awaitLua("nativeUploadStatusNotify").get(0).getString("questID");

        File downloaded = new File(folder.getRoot(), "downloaded.pcm");
        // Downloads by the questID the upload returned. The downloaded bytes must equal the
        // recorded ones.
        assertTrue(JoyManager.downloadVoiceFile(downloaded.getPath(), ROLE, "tok", fileId));
        JSONObject download = awaitLua("nativeDownloadStatusNotify").get(0);
        assertEquals(200, download.getInt("retCode"));
        assertEquals(fileId, download.getString("questID"));
        assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(downloaded.toPath()));

        Cocos2dxLuaJavaBridge.calls.clear();
        // An unknown id still starts the request, and the failure arrives as retCode -1.
        assertTrue(JoyManager.downloadVoiceFile(downloaded.getPath(), ROLE, "tok", "no-such-voice"));
        assertEquals(-1, awaitLua("nativeDownloadStatusNotify").get(0).getInt("retCode"));
    }

    @Test
    public void levelsComeFromTheEngineAndTheProviderIsTapTap() throws Exception {
        // 3200 bytes of 0x20 read as 16-bit samples give 0x2020 in either byte order. That is the
        // mic level expected while recording. After stopRecord the level falls back to 0.
        byte[] loud = new byte[3200];
        Arrays.fill(loud, (byte) 0x20);
        File mic = folder.newFile("mic.pcm");
        Files.write(mic.toPath(), loud);
        // Set only around this recording and cleared in finally, so no other test sees it.
        System.setProperty("gcloudvoice.mic", mic.getPath());
        try {
            JoyManager.startRecord(new File(folder.getRoot(), "m.pcm").getPath());
            idle();
            assertEquals(0x2020, JoyManager.GetMicLevel());
            assertEquals(0, JoyManager.GetSpeakerLevel());
            JoyManager.stopRecord();
            idle();
        } finally {
            System.clearProperty("gcloudvoice.mic");
        }
        assertEquals(0, JoyManager.GetMicLevel());
        assertEquals("TapTap", JoyManager.getProvider());
    }

    @Test
    public void testLuaCallbackAnswersOkForAnIdAndAValueAndErrorOtherwise() {
        // Handler 7 gets both id and val and answers ok. Handler 8 lacks val and answers error.
        // Each answer is followed by releaseLuaFunction for the same handler, and the four calls
        // must come in exactly this order.
        JoyManager.testLuaCallback(7, "{\"id\":1,\"val\":\"x\"}");
        JoyManager.testLuaCallback(8, "{\"id\":1}");
        idle();

        assertEquals(Arrays.asList("7 ok", "releaseLuaFunction 7", "8 error", "releaseLuaFunction 8"),
                Cocos2dxLuaJavaBridge.calls);
    }

    /**
     * The idle after each call lets the queued start and stop run before the file is returned to
     * the caller.
     */
    private File record(String name) {
        File recording = new File(folder.getRoot(), name);
        JoyManager.startRecord(recording.getPath());
        idle();
        JoyManager.stopRecord();
        idle();
        return recording;
    }
}
