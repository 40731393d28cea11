package joy.audio;

/**
 * What VoiceUtil reports of the voice engine's work.
 */
public interface ProcessResultNotify {

    void RecordStatusNotify(boolean recOK, String reason);

    void PlayStatusNotfiy(boolean playOK, String reason);

    void HttpUploadResult(String questID, int retCode, String responseData);

    void HttpDownloadResult(String questID, int retCode, String responseData);

    void VolumneChangeNotify(int value);
}
