/*
 * Reads PCM from the audio record stream provider on a background thread and feeds each chunk to
 * an Accumulator_Encoder, which sends the filled buffers to the shared audio encoder. The
 * constructor sets up the stream and the accumulator only when can_create_audio_feeder passes.
 * start() launches the worker; stop() sets yes_destroy and interrupts it. The worker clears
 * audioFeedThread and closes the stream as it ends.
 */
package tech.lanvovel.cam.audio;

import a.google.google.audio_devs.AudioDevice_Class;

import android.Manifest;
import android.content.Context;
import android.os.Process;

import java.io.InputStream;

import za.za.core.MUR;

public class AudioFeeder {

    /**
     * Accumulation length in milliseconds passed to Accumulator_Encoder.
     */
    int My_long_20msec_for_write = 110;

    private final int BUFF_COUNT = 16;
    private int audioBufferSize = 0 ;
    Context mcontext;
    int cam_index = 0;

    public boolean yes_destroy = false;
    private InputStream audioInputStream;
    Accumulator_Encoder  accumulator;
    private Thread audioFeedThread = null;
    public int MAX_bytesRead = 0;
    StartStopAudio startStopAudio = null;
    public AudioFeeder(Context context) {
        this.mcontext = context;
        audioInputStream = null;
        startStopAudio = StartStopAudio.med;
        try {
            if ( can_create_audio_feeder(context) == false ) return;
            audioInputStream = startStopAudio.audioRecordStreamProvider.getAudioInputStream();
            audioBufferSize = 8192;
            int channels = NativeAudioEngine.getChannelCount();
            int SAMPLE_RATE = NativeAudioEngine.getSampleRate();
            accumulator = new Accumulator_Encoder(My_long_20msec_for_write, SAMPLE_RATE, channels, 16, audioBufferSize);
            // Each read is capped at the accumulator's size, so a single chunk never exceeds its
            // capacity.
            MAX_bytesRead  = accumulator.Buffer20msec_size ;
        }  catch ( Exception  e) {  }
    }

    /**
     * The checks run in order, so med is non-null before its provider is read; USB audio and
     * RECORD_AUDIO permission are also required.
     */
    static public boolean can_create_audio_feeder(Context cnt) {
        if ( StartStopAudio.med == null ) return false;
        if ( AudioDevice_Class.usb_audio_detected() == false ) return false;
        if ( StartStopAudio.med.audioRecordStreamProvider == null ) return false;
        if ( MUR.permission_exists(cnt , Manifest.permission.RECORD_AUDIO  ) == false)  return false;
        return true;
    }

    /**
     * False when StartStopAudio is missing, its provider has been cleared, or stop() has been
     * called.
     */
    private boolean is_legal_audioRecordStreamProvider() {
        if ( startStopAudio == null ) return false;
        try{
            if ( startStopAudio.audioRecordStreamProvider == null ) return false;
            if ( yes_destroy  ) return false;
        } catch (Exception e) {}
        return true;
    }

    public void start() {
        AudioFeed audioFeed = new  AudioFeed();
        audioFeedThread = new Thread(audioFeed, "AudioFeed");
        audioFeedThread.start();
    }

    public void stop() {
        yes_destroy = true;
        // Read once: the worker clears the field as it ends.
        Thread thread = audioFeedThread;
        if (thread != null) {
            thread.interrupt();
            audioFeedThread = null;
        }
    }

    class AudioFeed implements Runnable {
        @Override
        public void run() {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
            } catch (Exception e) {
            }
            // Sixteen rotating read arrays; the slot moves on only after a read that returned
            // bytes, so a zero-length read reuses the same slot.
            byte[][] data = new byte[BUFF_COUNT][audioBufferSize];
            int index_data = 0;
            try {
                while (!Thread.currentThread().isInterrupted() ) {
                    // No more than the accumulator holds, so no chunk is too big for it.
                    int bytesRead = audioInputStream.read(data[index_data], 0, MAX_bytesRead);
                    // The stream's end: the provider closed its side.
                    if (bytesRead < 0) break;
                    // The encoder is read on every chunk, so an encoder set or replaced later
                    // takes effect without restarting the thread.
                    accumulator.read_signal(bytesRead,data[index_data] ,startStopAudio.med.mediaAudioEncoder);
                    if (bytesRead > 0) {
                        index_data++;
                        index_data %= BUFF_COUNT;
                    }
                    // Besides an interrupt and the stream's end, the loop ends after stop() or when
                    // the provider is cleared.
                    if ( is_legal_audioRecordStreamProvider() == false ) break;
                }
            } catch (Exception e) {
            }
            // Every exit path, including exceptions, marks the feeder as destroyed before
            // releasing the stream.
            yes_destroy = true;
            audioFeedThread = null;
            try {
                if (audioInputStream != null) {
                    audioInputStream.close();
                }
            } catch (Exception e) {}
            audioInputStream = null;
        }
    }

}
