/*
 * Robolectric tests of the app's live USB sound, with the USB camera's microphone fed by a WAV
 * ramp through Host. A listener on ShadowAudioTrack copies every byte the app writes to any
 * AudioTrack into heard. start() sets up the devices, launches the launcher activity and waits
 * until the loudspeaker icon shows and StartStopAudio.med records. Each test then clicks icons or
 * menu items and checks AA's flags, med's playback device and feeder, saved preferences or thread
 * names.
 */
package net.peltanex.usby8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import tech.lanvovel.cam.audio.StartStopAudio;
import za.za.add.MeAudioDevs;
import za.za.core.AA;
import za.za.core.MainActivity;
import za.za.core.ShowPopMenu_Speakers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioTest {
    /**
     * Each test gets its own folder for the JPEG frames and the microphone's WAV file.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Audio threads and the test thread both touch this buffer, so every access is synchronized on
     * it.
     */
    final ByteArrayOutputStream heard = new ByteArrayOutputStream();
    final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> { synchronized (heard) { heard.write(data, 0, data.length); } };

    @After
    public void finish() throws Exception {
        // The listener is registered statically, so it must be removed here or later tests would
        // keep writing into this instance's buffer.
        ShadowAudioTrack.removeAudioDataListener(speaker);
        Host.finish();
    }

    MainActivity start() throws Exception {
        // Four coloured frames for the camera, and a ramp WAV as the sound of every AudioRecord
        // the app opens.
        Host.devices(Host.frames(tmp.newFolder("frames"), 4, false), RecordingTest.rampWav(tmp.newFile("mic.wav")));
        // Registered before launch so the first sound played is captured too.
        ShadowAudioTrack.addAudioDataListener(speaker);
        MainActivity activity = (MainActivity) Host.launch();
        // Polls every 100 ms for at most 20 s of real time and returns even if the condition never
        // holds, leaving the asserts to fail.
        Host.runUntil(activity, 20000, () -> UsbCameraTest.shown(activity, R.id.image_louder) != null && StartStopAudio.med != null
                && StartStopAudio.med.isRecording());
        Host.run(activity, 1000);
        return activity;
    }

    @Test
    public void loudspeakerIconPlaysTheUsbMicrophoneLive() throws Exception {
        MainActivity activity = start();
        View louder = UsbCameraTest.shown(activity, R.id.image_louder);
        assertNotNull(louder);
        // The first click opens a confirmation dialog, and its positive button turns live sound
        // on.
        louder.performClick();
        Host.run(activity, 300);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.id_b_positive).performClick();
        Host.run(activity, 3000);
        assertTrue(AA.enable_live_usb_audio);
        assertTrue(StartStopAudio.med.isRecording());
        assertTrue("a speaker plays", StartStopAudio.med.playbackDeviceId != -1);
        assertNotNull("the feeder reads the stream", StartStopAudio.med.audioFeeder);
        // The ramp recorded from the WAV must show up in the bytes written to the speaker.
        synchronized (heard) { assertTrue("the microphone's sound is heard", RecordingTest.holdsRamp(heard.toByteArray(), 64)); }
    }

    @Test
    public void liveSoundOffStopsTheSpeakerAndOneRecorderRuns() throws Exception {
        MainActivity activity = start();
        View louder = UsbCameraTest.shown(activity, R.id.image_louder);
        louder.performClick();
        Host.run(activity, 300);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_b_positive).performClick();
        Host.run(activity, 2000);
        // After 500 ms to settle, the byte count is taken, and 1500 ms later it must not have
        // grown.
        louder.performClick(); // live sound off
        Host.run(activity, 500);
        int before;
        synchronized (heard) { before = heard.size(); }
        Host.run(activity, 1500);
        synchronized (heard) { assertEquals("nothing more to the speaker", before, heard.size()); }
        // Counts live threads named AudioFeed in the whole JVM, so exactly one such thread must
        // remain.
        long feeders = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("AudioFeed")).count();
        assertEquals("one feeder", 1, feeders);
    }

    @Test
    public void micDialogNamesTheUsbInput() throws Exception {
        // Set before start so the app reads it at launch; commit writes it synchronously.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.record_usb_audio), true).commit();
        MainActivity activity = start();
        UsbCameraTest.shown(activity, R.id.im_mic).performClick();
        Host.run(activity, 500);
        // Joins every visible, non-empty text in the latest dialog, and that text is used as the
        // assert message.
        String shown = String.join("\n", Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertTrue(shown, shown.contains(MeAudioDevs.TITLES_of_TABS[1].caption));
    }

    @Test
    public void chosenSpeakerIsSavedAndTheEngineRestartsOnIt() throws Exception {
        MainActivity activity = start();
        AudioManager am = activity.getSystemService(AudioManager.class);
        AudioDeviceInfo headphones = Host.audioDevice(AudioDeviceInfo.TYPE_WIRED_HEADPHONES, false);
        // true makes the shadow announce the new output, as a plug-in does.
        shadowOf(am).addOutputDevice(headphones, true); // the user plugs headphones in
        AA.enable_live_usb_audio = true;
        // Forces live sound on and restarts the engine so the new output is seen.
        StartStopAudio.med.start_stop_IfCan(true, true);
        Host.run(activity, 500);

        // Building the menu shows a popup, which ShadowPopupMenu then returns.
        new ShowPopMenu_Speakers(activity, UsbCameraTest.shown(activity, R.id.image_louder));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem wired = null;
        // The item is matched by title, and wired stays null if no title matches.
        for (int i = 0; i < menu.getMenu().size(); i++)
            if (menu.getMenu().getItem(i).getTitle().toString().contains("Wired Headphones")) wired = menu.getMenu().getItem(i);
        assertNotNull(wired);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(wired);
        Host.run(activity, 3000);
        // The preference stores the device type, while med keeps the id Host gave the headphones
        // from its counter.
        assertEquals(AudioDeviceInfo.TYPE_WIRED_HEADPHONES, PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt(activity.getString(R.string.Select_Speaker), -1));
        assertEquals(headphones.getId(), StartStopAudio.med.playbackDeviceId);
    }

    @Test
    public void recordingDeviceRules() throws Exception {
        // No camera and no WAV, but Host still lists a built-in mic and a USB input.
        Host.devices(null, null);
        AudioManager am = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        AudioDeviceInfo cameraMic = Host.audioDevice(AudioDeviceInfo.TYPE_USB_DEVICE, true);
        // A second USB input is renamed so its product name contains Camera.
        org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(cameraMic, "mPort"), "mName", "USB Camera");
        shadowOf(am).addInputDevice(cameraMic, false);
        MeAudioDevs devs = new MeAudioDevs(RuntimeEnvironment.getApplication(), null);
        AA.record_usb_audio = false;
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_MIC, devs.get_real_recordingDevice().getType());
        AA.record_usb_audio = true;
        AudioDeviceInfo usb = devs.get_real_recordingDevice();
        assertEquals(AudioDeviceInfo.TYPE_USB_DEVICE, usb.getType());
        // With both USB inputs present, the one not named Camera must be chosen.
        assertTrue("a USB microphone before a camera's", !usb.getProductName().toString().contains("Camera"));
    }
}
