/*
 * Receives chunks of raw audio data from the native audio engine.
 */
package tech.lanvovel.cam.audio;

public interface NativeAudioEngineListener {
    public void onAudioData(byte[] data);
}
