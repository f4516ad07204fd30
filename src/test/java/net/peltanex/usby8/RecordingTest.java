/*
 * Records a film through the record button while the host microphone plays a WAV whose bytes form
 * a known ramp. It then checks the saved MP4: its name, that the ramp survives in order once the
 * video samples are cut out, and that the sound lasts about as long as the pictures. rampWav
 * writes the WAV handed to Host.devices. HostMedia.films gives each video frame's byte offset,
 * length and time, used to strip the pictures. holdsRamp then searches what is left.
 */
package net.peltanex.usby8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import tech.lanvovel.cam.audio.StartStopAudio;
import za.za.core.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void finish() throws Exception {
        Host.finish();
    }

    /** A WAV file (48 kHz, mono, as the app records) whose samples are a ramp that no picture holds. */
    static String rampWav(File wav) throws Exception {
        // Canonical 44-byte PCM WAV header plus 48000 data bytes. The RIFF size is 36 plus the
        // data size, and the byte rate is 48000 samples × 2 bytes = 96000, with block align 2 for
        // 16-bit mono. The data therefore holds 24000 samples, half a second.
        byte[] sound = new byte[44 + 48000];
        java.nio.ByteBuffer.wrap(sound).order(java.nio.ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(36 + 48000).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(48000).putInt(96000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(48000);
        // Each byte is its index mod 251, so neighbours differ by one and wrap from 250 to 0; e.g.
        // index 294 holds 43 and index 295 holds 44.
        for (int i = 44; i < sound.length; i++) sound[i] = (byte) (i % 251);
        java.nio.file.Files.write(wav.toPath(), sound);
        return wav.getPath();
    }

    static boolean holdsRamp(byte[] data, int length) {
        // run counts consecutive successor pairs and resets at any break, so a length of 16384
        // needs 16385 bytes of unbroken ramp.
        for (int i = 0, run = 0; i + 1 < data.length; i++) {
            run = ((data[i] & 255) + 1) % 251 == (data[i + 1] & 255) ? run + 1 : 0;
            if (run >= length) return true;
        }
        return false;
    }

    @Test
    public void recordButtonPressedTwiceLeavesAFinishedFilm() throws Exception {
        Host.devices(Host.frames(tmp.newFolder("frames"), 4, false), rampWav(tmp.newFile("mic.wav")));
        MainActivity activity = (MainActivity) Host.launch();
        Host.runUntil(activity, 20000, () -> UsbCameraTest.shown(activity, R.id.videorecord) != null
                && StartStopAudio.med != null && StartStopAudio.med.isRecording()); // the USB microphone is on
        Host.run(activity, 1000);
        // The search root is the app's data directory, the parent of files/, so films saved
        // outside files/ are found too.
        File files = RuntimeEnvironment.getApplication().getFilesDir().getParentFile();
        View record = UsbCameraTest.shown(activity, R.id.videorecord);
        assertNotNull(record);
        record.performClick();
        Host.run(activity, 3000);
        View mark = UsbCameraTest.shown(activity, R.id.id_record);
        assertNotNull("the recording's mark", mark);
        record.performClick();
        Host.run(activity, 3000);
        assertTrue("the mark is gone, its pulse too", !mark.isShown() && mark.getAnimation() == null);
        View count = UsbCameraTest.shown(activity, R.id.id_cn_records);
        assertTrue("the film counter has room", count != null && count.getWidth() > 0);
        List<File> films = Host.files(files, ".mp4");
        assertEquals(1, films.size());
        assertTrue(films.get(0).getName(), films.get(0).getName().matches(".*___\\d+sec\\.mp4"));
        byte[] film = java.nio.file.Files.readAllBytes(films.get(0).toPath());
        // Requires more than 320 × 240 × 3 / 2 = 115200 bytes, so the film holds more than its
        // header and sound.
        assertTrue("video samples", film.length > 320 * 240 * 3 / 2);
        HostMedia.Film noted = HostMedia.films.get(HostMedia.identity(films.get(0).getPath()));
        java.io.ByteArrayOutputStream sound = new java.io.ByteArrayOutputStream(); // the film without its pictures
        long at = 0;
        // Each noted frame is {offset, length, time}. The gap from at to frame[0] is kept, then at
        // jumps past the frame. E.g. frames at (100,50) and (200,30) keep bytes 0–99, 150–199 and
        // 230 onward, which assumes frames are listed in file order.
        for (long[] frame : noted.frames) { sound.write(film, (int) at, (int) (frame[0] - at)); at = frame[0] + frame[1]; }
        sound.write(film, (int) at, film.length - (int) at);
        assertTrue("the microphone's sound in order, read after read", holdsRamp(sound.toByteArray(), 16384));
        // The picture span is the last frame's time minus the first's. The sound's span may exceed
        // it by less than half a second (500000 µs).
        long picture = noted.frames.get(noted.frames.size() - 1)[2] - noted.frames.get(0)[2];
        assertTrue("as much sound as picture: " + (noted.lastUs - noted.firstUs) + " us for " + picture, noted.lastUs - noted.firstUs < picture + 500_000);
    }
}
