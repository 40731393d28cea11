/*
 * Stand-in for the GCloud voice SDK's callback interface: the callbacks that the GCloudVoiceEngine
 * stand-in makes from Poll, and OnStreamSpeechToText, which VoiceUtil.Notify overrides.
 */
package com.tencent.gcloud.voice;

public interface IGCloudVoiceNotify {

    void OnApplyMessageKey(int code);

    void OnUploadFile(int code, String filePath, String fileID);

    void OnDownloadFile(int code, String filePath, String fileID);

    void OnPlayRecordedFile(int code, String filePath);

    void OnStreamSpeechToText(int code, int errorCode, String text);
}
