/*
 * Two start-up tests. With no devices, the app opens on the first page of its camera pager, shows
 * some text and has written a non-empty trace log under its private files folder. When the app is
 * launched again right after the user sent it to the background, the background service stops
 * without having set up any cameras.
 */
package net.peltanex.usby8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import za.za.core.AA;
import za.za.core.MainActivity;
import za.za.core.Service_Background;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @After
    public void finish() throws Exception {
        Host.finish();
    }

    @Test
    public void appStartsOnItsFirstCameraPage() throws Exception {
        // No camera frames and no audio file.
        Host.devices(null, null);
        MainActivity activity = (MainActivity) Host.launch();
        Host.run(activity, 1500);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertNotNull(pager);
        assertTrue(pager.getAdapter().getCount() >= 1);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(Host.texts(activity.getWindow().getDecorView()).size() > 0);
        // The path is built the way the app names its log, from log_file_name and log_file_ext
        // inside AA.sd_folder_nonpublic.
        File log = new File(AA.sd_folder_nonpublic, activity.getString(R.string.log_file_name) + activity.getString(R.string.log_file_ext));
        // Canonical paths resolve links, so the prefix check compares real folders.
        assertTrue("trace log in the private folder", log.getCanonicalPath().startsWith(activity.getFilesDir().getCanonicalPath()) && log.length() > 0);
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void appReopenedBeforeTheBackgroundRunStartsLeavesTheServiceIdle() throws Exception {
        Host.devices(Host.frames(tmp.newFolder("frames"), 4, false), null);
        MainActivity activity = (MainActivity) Host.launch();
        Host.runUntil(activity, 20000, () -> UsbCameraTest.usbCamera() != null);
        // Back shows a dialog, and its id_green button sends the app to the background.
        activity.onBackPressed();
        Host.run(activity, 300);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_green).performClick(); // Run in the background
        Host.runUntil(activity, 3000, () -> Host.services.containsKey(Service_Background.class.getName()));
        // The service object is kept so that its field can be read after it has stopped.
        Service_Background service = (Service_Background) Host.services.get(Service_Background.class.getName()).get();
        MainActivity again = (MainActivity) Host.launch(); // the user is back before its work starts
        Host.run(again, 8000);
        assertFalse("the service is stopped", Host.services.containsKey(Service_Background.class.getName()));
        // aclass is private, so reflection reads it; null means the service never set it up.
        assertNull("and started no cameras of its own", ReflectionHelpers.getField(service, "aclass"));
    }
}
