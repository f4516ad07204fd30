/*
 * Runs the main activity with the host's USB camera fed from a folder of frames. It checks the
 * live page and its picture, the colour filter on grey and dark scenes, motion boxes, the
 * saturation bar, photo saving, unplugging and replugging, and centred zoom. start prepares the
 * frames, launches, waits until a TextureView shows a bitmap and lets 2 s more run. The static
 * helpers search the live view tree and InterClas.me.all_cams_list, and PhoneCameraTest and
 * RecordingTest reuse shown and chooseFromMenu.
 */
package net.peltanex.usby8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.TextureView;
import android.view.View;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import za.za.core.InterClas;
import za.za.core.MainActivity;
import za.za.core.NewCam;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsbCameraTest {
    @After
    public void finish() throws Exception {
        Host.finish();
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Preferences must be written before calling this, since the launched app starts with whatever
     * is stored. grey is passed on to Host.frames.
     */
    MainActivity start(boolean grey) throws Exception {
        Host.devices(Host.frames(tmp.newFolder("frames"), 50, grey), null);
        MainActivity activity = (MainActivity) Host.launch();
        Host.runUntil(activity, 20000, () -> shownFrame(activity) != null);
        Host.run(activity, 2000);
        return activity;
    }

    static NewCam usbCamera() {
        if (InterClas.me == null) return null;
        // Iterates a snapshot of the list. Returns null when the app is not up or no camera has
        // it_usb_cam, which the unplug test waits for.
        for (NewCam cam : new java.util.ArrayList<>(InterClas.me.all_cams_list)) if (cam.it_usb_cam) return cam;
        return null;
    }

    static Bitmap shownFrame(MainActivity activity) {
        // Returns the first visible TextureView whose surface has a bitmap in
        // Host.HostSurface.front. isShown skips views that are not visible, so a view that is not
        // shown never supplies the picture.
        for (View v : Host.views(activity.getWindow().getDecorView()))
            if (v instanceof TextureView && v.isShown() && ((TextureView) v).getSurfaceTexture() != null
                    && Host.HostSurface.front.get(((TextureView) v).getSurfaceTexture()) != null)
                return Host.HostSurface.front.get(((TextureView) v).getSurfaceTexture());
        return null;
    }

    static View shown(MainActivity activity, int id) {
        // Only a visible view matches, so an id on a hidden view yields null, which runUntil
        // callers treat as not yet.
        for (View v : Host.views(activity.getWindow().getDecorView())) if (v.getId() == id && v.isShown()) return v;
        return null;
    }

    /** The user presses that menu button, then the menu's item of that title. */
    static void chooseFromMenu(View button, String title) {
        // The popup is read from Robolectric's record of the last one shown, so the click must
        // open it first. If two items share the title the last wins, and none fails with the title
        // as the message.
        button.performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        android.view.MenuItem item = null;
        for (int i = 0; i < menu.getMenu().size(); i++) if (title.equals(String.valueOf(menu.getMenu().getItem(i).getTitle()))) item = menu.getMenu().getItem(i);
        assertNotNull(title, item);
        org.robolectric.Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    @Test
    public void attachedUsbCameraBecomesALivePage() throws Exception {
        MainActivity activity = start(false);
        NewCam cam = usbCamera();
        assertNotNull("USB camera page", cam);
        assertNotNull(cam.mUVCCamera);
        // The app's camera must be the device the host attached, matched by device name.
        assertEquals(Host.camera.getDeviceName(), cam.mUVCCamera.getDeviceName());
        Bitmap frame = shownFrame(activity);
        assertNotNull("a frame on the page's surface", frame);
        // Checks only that blue and red are present at the centre, so a black frame fails.
        int c = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
        assertTrue("blue-red gradient, not blank", Color.blue(c) > 20 && Color.red(c) > 20);
    }

    @Test
    public void colourFilterTurnsTheGreyFrameIntoFalseColour() throws Exception {
        // Filter position 2 is stored before start so the page opens with that filter applied.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(RuntimeEnvironment.getApplication().getString(R.string.my_filter_position_no), 2).commit();
        MainActivity activity = start(true);
        Bitmap frame = shownFrame(activity);
        assertNotNull(frame);
        int coloured = 0;
        // Samples every 8th pixel along the middle row, e.g. 40 samples on a 320-wide frame. A
        // sample counts when red and green, or green and blue, differ by more than 30, which a
        // grey pixel with equal channels never does.
        for (int x = 0; x < frame.getWidth(); x += 8) {
            int c = frame.getPixel(x, frame.getHeight() / 2);
            if (Math.abs(Color.red(c) - Color.green(c)) > 30 || Math.abs(Color.green(c) - Color.blue(c)) > 30) coloured++;
        }
        assertTrue("false colours across a grey frame: " + coloured, coloured > 10);
    }

    @Test
    public void movingContentMakesTheMotionDetectorDrawItsBoxes() throws Exception {
        // Showing motion objects must be on for the detector's boxes to appear as child views.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_title_show_motion_objects), true).commit();
        MainActivity activity = start(false);
        android.view.ViewGroup layer = (android.view.ViewGroup) shown(activity, R.id.my_camera_view_layout);
        int boxes = 0;
        // Polls up to 60 × 100 ms = 6 s and stops at the first pass that finds any ImageView child
        // in the camera layout.
        for (int t = 0; t < 60 && boxes == 0; t++) {
            Host.run(activity, 100);
            for (int i = 0; i < layer.getChildCount(); i++) if (layer.getChildAt(i) instanceof android.widget.ImageView) boxes++;
        }
        assertTrue("motion boxes drawn", boxes > 0);
    }

    @Test
    public void saturationBarReachesTheCamera() throws Exception {
        MainActivity activity = start(false);
        chooseFromMenu(shown(activity, R.id.im_setup), activity.getString(R.string.Sharpness_and_saturation));
        Host.run(activity, 300);
        android.widget.SeekBar saturation = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.seek_saturation);
        saturation.setProgress(80); // the user drags the bar and lets go
        // The ACTION_UP event ends the gesture after setProgress. The assertion then expects the
        // value on the UVC camera.
        saturation.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        Host.run(activity, 300);
        assertEquals(80, usbCamera().mUVCCamera.saturation);
    }

    @Test
    public void photoButtonSavesTheCurrentFrame() throws Exception {
        MainActivity activity = start(false);
        File files = RuntimeEnvironment.getApplication().getFilesDir().getParentFile();
        // Counts JPEGs first, so files already present do not matter; exactly one more is
        // expected.
        int before = Host.files(files, ".jpg").size();
        Host.runUntil(activity, 10000, () -> shown(activity, R.id.im_photo) != null);
        View photo = shown(activity, R.id.im_photo);
        assertNotNull(photo);
        photo.performClick();
        Host.run(activity, 2000);
        List<File> jpegs = Host.files(files, ".jpg");
        assertEquals(before + 1, jpegs.size());
    }

    @Test
    public void unpluggedCameraLeavesAndComesBackAsOnePage() throws Exception {
        MainActivity activity = start(false);
        Host.plug(false);
        // Unplugging must remove the USB camera from the list within 5 s.
        Host.runUntil(activity, 5000, () -> usbCamera() == null);
        assertEquals("no page once unplugged", null, usbCamera());
        Host.plug(true);
        Host.runUntil(activity, 20000, () -> usbCamera() != null && shownFrame(activity) != null);
        // Both the list and the pager must hold one USB page, so a replug that left the old page
        // behind would give 2.
        long pages = InterClas.me.all_cams_list.stream().filter(c -> c.it_usb_cam).count();
        assertEquals(1, pages);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void zoomKeepsTheWindowCentred() throws Exception {
        MainActivity activity = start(false);
        android.widget.ZoomControls zoom = (android.widget.ZoomControls) shown(activity, R.id.zoomControls);
        for (int i = 0; i < 4; i++) {
            zoom.getChildAt(1).performClick(); // "+"
            Host.run(activity, 300);
        }
        // Reads the camera's private multitouch window by reflection. new_left and new_top are its
        // corner and new_w and new_h its size.
        Object window = org.robolectric.util.ReflectionHelpers.getField(usbCamera(), "multitouch");
        int left = org.robolectric.util.ReflectionHelpers.getField(window, "new_left"), top = org.robolectric.util.ReflectionHelpers.getField(window, "new_top");
        int w = org.robolectric.util.ReflectionHelpers.getField(window, "new_w"), h = org.robolectric.util.ReflectionHelpers.getField(window, "new_h");
        assertTrue("zoomed: " + w, w < 320);
        // The window's centre must stay within 2 px of (160,120), the middle of a 320×240 picture.
        // E.g. w = 200 needs left ≈ 60.
        assertEquals(160, left + w / 2, 2);
        assertEquals(120, top + h / 2, 2);
    }

    @Test
    public void colourFilterPaintsADarkSceneWithTheDarkEndOfThePalette() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(RuntimeEnvironment.getApplication().getString(R.string.my_filter_position_no), 2).commit();
        File dark = tmp.newFolder("dark");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(dark, "black.jpg"))) {
            // A new RGB_565 bitmap starts with all pixels zero, which is black, and it is the only
            // frame in its folder.
            Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The folder path is passed directly instead of Host.frames, so the camera is fed this
        // black picture.
        Host.devices(dark.getPath(), null);
        MainActivity activity = (MainActivity) Host.launch();
        Host.runUntil(activity, 20000, () -> shownFrame(activity) != null);
        Host.run(activity, 2000);
        Bitmap frame = shownFrame(activity);
        int c = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
        // The thresholds require strong blue, fairly strong red and weak green.
        assertTrue("the palette's first colour, violet: " + Integer.toHexString(c), Color.blue(c) > 200 && Color.green(c) < 80 && Color.red(c) > 100);
    }
}
