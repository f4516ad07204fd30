/*
 * Runs the main activity under Robolectric with the host's USB camera fed from a folder of frames,
 * adds the phone's own camera through the setup menu, and checks two things: that camera's page
 * shows a picture, and each camera then has exactly one capture thread. phonePage finds the phone
 * camera's index in InterClas.me.all_cams_list. phoneFrame uses that index into
 * PlaceholderFragmentClass.my_cam_texture to look up the bitmap last drawn on that page's surface
 * in Host.HostSurface.front. The test polls both until the page and its frame appear.
 */
package net.peltanex.usby8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.TextureView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import za.za.core.InterClas;
import za.za.core.MainActivity;
import za.za.core.NewCam;
import za.za.core.PlaceholderFragmentClass;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneCameraTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void finish() throws Exception {
        Host.finish();
    }

    /**
     * Returns -1 while the app has no InterClas.me or no camera with it_android_camera set. The
     * loop walks a copy of the list but takes the index from the live list, so a camera removed in
     * between also gives -1.
     */
    static int phonePage() {
        if (InterClas.me == null) return -1;
        for (NewCam cam : new java.util.ArrayList<>(InterClas.me.all_cams_list))
            if (cam.it_android_camera) return InterClas.me.all_cams_list.indexOf(cam);
        return -1;
    }

    static Bitmap phoneFrame() {
        int page = phonePage();
        // Relies on my_cam_texture being indexed like all_cams_list. A page with no texture entry,
        // view or surface yet yields null, so runUntil keeps polling.
        if (page < 0 || PlaceholderFragmentClass.my_cam_texture.size() <= page) return null;
        TextureView view = PlaceholderFragmentClass.my_cam_texture.get(page).texture_view;
        return view == null || view.getSurfaceTexture() == null ? null : Host.HostSurface.front.get(view.getSurfaceTexture());
    }

    @Test
    public void mainMenuAddsThePhoneCameraPageShowingItsPictures() throws Exception {
        Host.devices(Host.frames(tmp.newFolder("frames"), 4, false), null);
        MainActivity activity = (MainActivity) Host.launch();
        Host.runUntil(activity, 20000, () -> UsbCameraTest.shown(activity, R.id.im_setup) != null);
        UsbCameraTest.chooseFromMenu(UsbCameraTest.shown(activity, R.id.im_setup), activity.getString(R.string.action_add_phone_camera));
        Host.runUntil(activity, 20000, () -> phonePage() >= 0);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(phonePage()); // the user swipes to its page
        Host.runUntil(activity, 20000, () -> phoneFrame() != null);
        Bitmap frame = phoneFrame();
        assertNotNull("a frame on the phone camera's page", frame);
        // Samples the middle column one twelfth of the way down and checks only the colour
        // balance, not exact values.
        int c = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 12);
        assertTrue("the pictures' blue-red gradient: " + Integer.toHexString(c), Color.blue(c) > 60 && Color.red(c) > 60 && Color.green(c) < Color.red(c));
        Host.run(activity, 1100); // the USB camera's connection also restarted the cameras, each restart starting them 1001 ms later
        // Counts live threads that have a my_run frame anywhere on their stack. This must equal
        // the number of cameras in the list, so a thread left over from a restart would make the
        // count one too high.
        long capturing = Thread.getAllStackTraces().values().stream()
                .filter(stack -> java.util.Arrays.stream(stack).anyMatch(e -> e.getMethodName().equals("my_run"))).count();
        assertEquals("one capture thread a camera", InterClas.me.all_cams_list.size(), capturing);
    }
}
