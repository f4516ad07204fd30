/*
 * Tests of the archive screens. Each test launches the app with a camera, places or records files
 * in the camera's folder, opens the archive with the files icon and follows the started intents
 * into the viewer or the player. It then checks what they show, what deleting does and that the
 * player's timer thread ends with the player. next builds each started screen, and lastScreen
 * keeps the newest one's controller for tests that drive its life cycle.
 */
package net.peltanex.usby8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import am.am.archive.ApPlay;
import am.am.archive.MeFilesApp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import za.za.core.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArchiveTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void finish() throws Exception {
        Host.finish();
    }

    /**
     * Holds only the newest screen from next; each call replaces it.
     */
    static org.robolectric.android.controller.ActivityController<? extends Activity> lastScreen;

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next intent started from that activity, which removes it from the queue, so
        // each call needs a new start.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        // setup runs the create, start and resume steps, so the screen is ready when it is
        // returned.
        org.robolectric.android.controller.ActivityController<T> screen = Robolectric.buildActivity(type, started).setup();
        lastScreen = screen;
        return screen.get();
    }

    static long timerThreads() {
        // java.util.Timer threads are named Timer- plus a number by default, so this counts the
        // live timers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
    }

    MainActivity startWithUsbCamera() throws Exception {
        Host.devices(Host.frames(tmp.newFolder("frames"), 4, false), null);
        MainActivity activity = (MainActivity) Host.launch();
        // Waits, within the 20000 limit, for the files icon on screen and a USB camera object at
        // the same time.
        Host.runUntil(activity, 20000, () -> UsbCameraTest.shown(activity, R.id.im_files) != null && UsbCameraTest.usbCamera() != null);
        return activity;
    }

    /** The files icon: the archive. */
    static MeFilesApp openArchive(MainActivity activity) throws Exception {
        UsbCameraTest.shown(activity, R.id.im_files).performClick();
        Host.run(activity, 500);
        MeFilesApp files = next(activity, MeFilesApp.class);
        Host.run(files, 500);
        String free = ((android.widget.TextView) files.findViewById(R.id.id_my_files_menu_title)).getText().toString();
        // The title must be a space, a whole number, MB, the free_space string and a trailing
        // space, e.g. " 512 MB " followed by that string and a space.
        assertTrue("the free space in the title: " + free, free.matches(" \\d+ MB " + files.getString(R.string.free_space) + " "));
        return files;
    }

    /** The files icon, then the first of the count files listed: the screen that shows it. */
    static <T extends Activity> T openFirstOfArchive(MainActivity activity, int count, Class<T> screen) throws Exception {
        MeFilesApp files = openArchive(activity);
        ListView list = files.findViewById(R.id.id_ListView);
        // The archive must list exactly count files before the first one is clicked.
        assertEquals(count, list.getAdapter().getCount());
        // performItemClick needs a row view, so the adapter builds one for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Host.run(files, 500);
        T shown = next(files, screen);
        Host.run(shown, 500);
        return shown;
    }

    @Test
    public void photoViewerOpensThePhoto() throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(RuntimeEnvironment.getApplication().getString(R.string.Photo), 1).commit(); // the archive shows photos
        MainActivity activity = startWithUsbCamera();
        // The folder the archive lists for this camera.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Movies/USBCamera-2085");
        folder.mkdirs();
        // Reuses the first frame written for the camera as the photo, named the way the app names
        // its files.
        java.nio.file.Files.copy(new File(tmp.getRoot(), "frames/frame0.jpg").toPath(), new File(folder, "2026-12-17  10h 00m 00s___1sec.jpg").toPath());
        am.am.archive.AppImage_Viewer viewer = openFirstOfArchive(activity, 1, am.am.archive.AppImage_Viewer.class);
        String shown = org.robolectric.Shadows.shadowOf((android.webkit.WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl();
        assertNotNull(shown);
        // The viewer's last loaded URL points at a file, whose path is read back.
        File page = new File(android.net.Uri.parse(shown).getPath()); // the viewer's copy of the photo
        byte[] jpeg = java.nio.file.Files.readAllBytes(page.toPath());
        // FF D8 is the JPEG start-of-image marker.
        assertEquals(0xFF, jpeg[0] & 255);
        assertEquals(0xD8, jpeg[1] & 255);
        UsbCameraTest.chooseFromMenu(viewer.findViewById(R.id.im_menu), viewer.getString(R.string.delete_photo)); // the only photo
        Host.run(viewer, 300);
        // Confirms the deletion; with no photo left, the viewer finishes.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.id_b_positive).performClick();
        Host.runUntil(viewer, 5000, viewer::isFinishing);
        Host.run(viewer, 300);
        assertTrue(viewer.isFinishing());
        // The same URL afterwards means that no other page was loaded on the way out.
        assertEquals("nothing loaded after", shown, org.robolectric.Shadows.shadowOf((android.webkit.WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void playerOfTheFirstFilmShowsNextAndHidesPrevious() throws Exception {
        MainActivity activity = startWithUsbCamera();
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Movies/USBCamera-2085"); // two films of the camera
        folder.mkdirs();
        // Each file is 1000 zero bytes: the list and the arrow buttons are checked, not playback.
        for (String name : new String[]{"2026-12-17  10h 00m 00s___4sec.mp4", "2026-12-17  11h 00m 00s___7sec.mp4"})
            java.nio.file.Files.write(new File(folder, name).toPath(), new byte[1000]);
        ApPlay player = openFirstOfArchive(activity, 2, ApPlay.class);
        // The first film has a next one but no previous one.
        assertEquals(View.VISIBLE, player.findViewById(R.id.im_next).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.im_prev).getVisibility());
    }

    @Test
    public void playerPlaysAFilmTheAppRecorded() throws Exception {
        // Unlike the other launches, a wav file is passed as the second device, and the wait below
        // also needs the audio recorder running.
        Host.devices(Host.frames(tmp.newFolder("frames"), 4, false), RecordingTest.rampWav(tmp.newFile("mic.wav")));
        MainActivity activity = (MainActivity) Host.launch();
        Host.runUntil(activity, 20000, () -> UsbCameraTest.shown(activity, R.id.videorecord) != null
                && tech.lanvovel.cam.audio.StartStopAudio.med != null && tech.lanvovel.cam.audio.StartStopAudio.med.isRecording());
        Host.run(activity, 3000); // the moving picture is being recorded
        UsbCameraTest.shown(activity, R.id.videorecord).performClick(); // stop: the film is kept
        Host.run(activity, 1500);
        ApPlay player = openFirstOfArchive(activity, 1, ApPlay.class);
        android.view.TextureView view = player.findViewById(R.id.player_view);
        // Waits until the player's TextureView has a surface and Host holds a drawn frame for it.
        Host.runUntil(player, 10000, () -> view.getSurfaceTexture() != null && Host.HostSurface.front.get(view.getSurfaceTexture()) != null);
        // mediaPlayer is private, so reflection reads it.
        android.media.MediaPlayer media = org.robolectric.util.ReflectionHelpers.getField(player, "mediaPlayer");
        assertNotNull(media);
        assertTrue("playing", media.isPlaying());
        // More than 1000 ms were kept of the roughly 3000 ms that were recorded.
        assertTrue("its length: " + media.getDuration(), media.getDuration() > 1000);
        android.graphics.Bitmap frame = Host.HostSurface.front.get(view.getSurfaceTexture());
        // A single pixel at mid width, a twelfth of the way down, must have both its red and its
        // blue above 60.
        int c = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 12);
        assertTrue("the film's picture: " + Integer.toHexString(c), android.graphics.Color.red(c) > 60 && android.graphics.Color.blue(c) > 60);
        long timers = timerThreads(); // the progress bar's
        assertTrue(timers > 0);
        lastScreen.pause().stop().destroy(); // the user closes the player while it plays
        Host.run(activity, 500);
        // Closing the player must end exactly one Timer thread.
        assertEquals("its timer ended with it", timers - 1, timerThreads());
    }

    @Test
    public void publicMemoryChosenFromTheArchiveKeepsAFilmThatPlays() throws Exception {
        // The property is set only while the app starts, and cleared before the picker is opened.
        System.setProperty("picker.folder", tmp.newFolder("shared").getPath());
        MainActivity activity = startWithUsbCamera();
        System.clearProperty("picker.folder");
        MeFilesApp files = openArchive(activity);
        UsbCameraTest.chooseFromMenu(files.findViewById(R.id.im_menu), files.getString(R.string.show_files_folder));
        Host.run(files, 300);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.id_b_positive).performClick(); // Public memory
        Host.run(files, 300);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.id_b_negative).performClick(); // Next: the folder picker
        Host.run(files, 500);
        // The archive is closed, and the setting is then read from a newly built settings screen.
        files.finish();
        android.preference.ListPreference where = (android.preference.ListPreference) Robolectric.buildActivity(am.am.archive.MeSettingsActivity.class).setup().get()
                .findPreference(files.getString(R.string.pref_title_Disk_space_allocation));
        // The summary shows the storage that was chosen.
        assertEquals("Public memory", String.valueOf(where.getSummary()));
        // Records for about 3000 ms, stops, and takes a photo straight away.
        UsbCameraTest.shown(activity, R.id.videorecord).performClick();
        Host.run(activity, 3000);
        UsbCameraTest.shown(activity, R.id.videorecord).performClick();
        UsbCameraTest.shown(activity, R.id.im_photo).performClick(); // a photo while the film is being copied
        File shared = new File(tmp.getRoot(), "shared");
        // Waits for two files of either kind in the shared folder, then checks for one of each.
        Host.runUntil(activity, 8000, () -> Host.files(shared, ".mp4").size() + Host.files(shared, ".jpg").size() >= 2);
        assertEquals(1, Host.files(shared, ".mp4").size());
        assertEquals(1, Host.files(shared, ".jpg").size());
        za.za.core.AA.photo_or_video = 0; // the archive, which the photo turned to its Photo tab, on its Video tab
        ApPlay player = openFirstOfArchive(activity, 1, ApPlay.class);
        Host.run(player, 1000);
        android.media.MediaPlayer media = org.robolectric.util.ReflectionHelpers.getField(player, "mediaPlayer");
        // The film in the picked folder plays and is more than a second long.
        assertTrue("the picked folder's film plays", media != null && media.isPlaying() && media.getDuration() > 1000);
    }

    @Test
    public void deleteInThePlayerGoesOnToTheNextFilm() throws Exception {
        MainActivity activity = startWithUsbCamera();
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Movies/USBCamera-2085");
        folder.mkdirs();
        for (String name : new String[]{"2026-12-17  10h 00m 00s___4sec.mp4", "2026-12-17  11h 00m 00s___7sec.mp4", "2026-12-17  12h 00m 00s___8sec.mp4"})
            java.nio.file.Files.write(new File(folder, name).toPath(), new byte[1000]);
        ApPlay player = openFirstOfArchive(activity, 3, ApPlay.class); // the newest, 12h
        UsbCameraTest.chooseFromMenu(player.findViewById(R.id.im_menu), player.getString(R.string.delete_video));
        Host.run(player, 300);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.id_b_positive).performClick();
        // get_cn_file_list dropping to 2 marks the deletion as done.
        Host.runUntil(player, 5000, () -> MeFilesApp.get_cn_file_list() == 2);
        Host.run(player, 500);
        // The player moved on to the 11h film, the next one in the list; the path doubles as the
        // assertion message.
        assertTrue(ApPlay.get_full_path(), ApPlay.get_full_path().contains("11h"));
        // That film is now the first in the list, so next shows and previous stays hidden.
        assertEquals(View.VISIBLE, player.findViewById(R.id.im_next).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.im_prev).getVisibility());
    }
}
