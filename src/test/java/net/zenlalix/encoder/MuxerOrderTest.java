/*
 * Drives a MuxerWrapper fed by one video and one audio encoder under Robolectric, and checks the
 * order the muxer follows. It must stay stopped while only video data has arrived, start once
 * audio data arrives too, and stop only after both encoders report onStopped. The written file
 * must be non-empty, and audio sent after the stop must not throw.
 */
package net.zenlalix.encoder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;

import java.io.File;

import net.peltanex.usby8.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MuxerOrderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for at most 100 rounds, about 2 seconds; on timeout it returns quietly
        // and leaves the next assert to fail.
        for (int t = 0; t < 100 && !done.getAsBoolean(); t++) Thread.sleep(20);
    }

    @Test
    public void muxerRunsFromTheLastTrackAddedToTheLastEncoderStopped() throws Exception {
        Host.devices(null, null);
        File film = tmp.newFile("film.mp4");
        MuxerWrapper muxer = new MuxerWrapper(film.getPath(), RuntimeEnvironment.getApplication());
        // Index 0 is set by the video listener and index 1 by the audio one; an array lets the
        // anonymous listeners write to it.
        boolean[] stopped = new boolean[2];
        // as EncoderClas: the video encoder's onPrepared starts both, before audio is prepared
        Media_VideoBuf_Encoder video = new Media_VideoBuf_Encoder(320, 240, muxer, new Media_Encoder.MediaEncoderListener() {
            public void onPrepared(Media_Encoder e) { muxer.startRecording(); }
            public void onStopped(Media_Encoder e) { stopped[0] = true; }
        });
        Media_AudioEncoder audio = new Media_AudioEncoder(48000, 1, AudioFormat.CHANNEL_IN_MONO, 128000, 1024, muxer,
                new Media_Encoder.MediaEncoderListener() {
                    public void onPrepared(Media_Encoder e) {}
                    public void onStopped(Media_Encoder e) { stopped[1] = true; }
                });
        muxer.prepare();
        // 320 * 240 * 3 / 2 = 115200 bytes, the size of one 4:2:0 frame: a 76800-byte luma plane
        // plus two 19200-byte chroma planes.
        for (int i = 0; i < 5; i++) video.my_encode(new byte[320 * 240 * 3 / 2]);
        // The pause gives the video encoder time to take its frames, so the next assert tests a
        // muxer that has seen video data but no audio.
        Thread.sleep(300);
        assertFalse("the muxer waits for the audio track", muxer.isStarted());
        audio.my_encode(4096, new byte[4096]);
        waitFor(muxer::isStarted);
        assertTrue(muxer.isStarted());
        for (int i = 0; i < 5; i++) video.my_encode(new byte[320 * 240 * 3 / 2]);
        audio.my_encode(4096, new byte[4096]);
        muxer.stopRecording();
        // The condition includes !isStarted, so the wait covers the muxer's own stop as well as
        // both onStopped callbacks.
        waitFor(() -> stopped[0] && stopped[1] && !muxer.isStarted());
        assertTrue(stopped[0] && stopped[1]);
        assertFalse(muxer.isStarted());
        assertTrue(film.length() > 0);
        audio.my_encode(4096, new byte[4096]); // after the stop: dropped, no error
    }
}
