package tech.lanvovel.cam.audio;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

/**
 * The app's audio engine settings: which audio API is asked for (2 AAudio, 1 the other), the
 * channel count and the sample rate that recording and live playback use.
 */
public class NativeAudioEngine {
    static final int DEFAULT_SAMPLE_RATE = 48000;
    static int audioApi = 1;
    static int channelCount = 1;
    static int sampleRate = DEFAULT_SAMPLE_RATE;

    public static void create() {
        int rate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
        sampleRate = rate > 0 ? rate : DEFAULT_SAMPLE_RATE;
        audioApi = isAAudioSupportedAndRecommended() ? 2 : 1;
    }

    /** AAudio is there from Android 8.1 (API 27) on. */
    public static boolean isAAudioSupportedAndRecommended() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    }

    public static void setAudioApi(int api) { audioApi = api; }

    public static void setChannelsCount(int count) { channelCount = count; }

    public static int getChannelCount() { return channelCount; }

    public static int getSampleRate() { return sampleRate; }
}
