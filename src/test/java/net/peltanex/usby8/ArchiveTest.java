package net.peltanex.usby8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    MainActivity startWithUsbCamera() throws Exception {
        Host.devices(Host.frames(tmp.newFolder("frames"), 4, false), null);
        MainActivity activity = (MainActivity) Host.launch();
        Host.runUntil(activity, 20000, () -> UsbCameraTest.shown(activity, R.id.im_files) != null && UsbCameraTest.usbCamera() != null);
        return activity;
    }

    /** The files icon, then the first of the count files listed: the screen that shows it. */
    static <T extends Activity> T openFirstOfArchive(MainActivity activity, int count, Class<T> screen) throws Exception {
        UsbCameraTest.shown(activity, R.id.im_files).performClick();
        Host.run(activity, 500);
        MeFilesApp files = next(activity, MeFilesApp.class);
        Host.run(files, 500);
        ListView list = files.findViewById(R.id.id_ListView);
        assertEquals(count, list.getAdapter().getCount());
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
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Movies/USBCamera-2085");
        folder.mkdirs();
        java.nio.file.Files.copy(new File(tmp.getRoot(), "frames/frame0.jpg").toPath(), new File(folder, "2026-12-17  10h 00m 00s___1sec.jpg").toPath());
        am.am.archive.AppImage_Viewer viewer = openFirstOfArchive(activity, 1, am.am.archive.AppImage_Viewer.class);
        String shown = org.robolectric.Shadows.shadowOf((android.webkit.WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl();
        assertNotNull(shown);
        File page = new File(android.net.Uri.parse(shown).getPath()); // the viewer's copy of the photo
        byte[] jpeg = java.nio.file.Files.readAllBytes(page.toPath());
        assertEquals(0xFF, jpeg[0] & 255);
        assertEquals(0xD8, jpeg[1] & 255);
    }

    @Test
    public void playerOfTheFirstFilmShowsNextAndHidesPrevious() throws Exception {
        MainActivity activity = startWithUsbCamera();
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Movies/USBCamera-2085"); // two films of the camera
        folder.mkdirs();
        for (String name : new String[]{"2026-12-17  10h 00m 00s___4sec.mp4", "2026-12-17  11h 00m 00s___7sec.mp4"})
            java.nio.file.Files.write(new File(folder, name).toPath(), new byte[1000]);
        ApPlay player = openFirstOfArchive(activity, 2, ApPlay.class);
        assertEquals(View.VISIBLE, player.findViewById(R.id.im_next).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.im_prev).getVisibility());
    }
}
