package joy.audio;

/**
 * The calls that JoyAudioLibJNIWrapper carries onto its thread; a message's what is the ordinal.
 */
public interface JoyAudioConfig {

    enum JoyAudioNativeInterface {
        kJoyAudioNativeInit,
        kJoyAudioNativeStartRecord,
        kJoyAudioNativeStopRecord,
        kJoyAudioNativeCancelRecord,
        kJoyAudioNativeStartPlay,
        kJoyAudioNativeStopPlay
    }
}
