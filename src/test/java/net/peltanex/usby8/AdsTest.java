/*
 * Launches the app with two preferences set for a time-limited camera and waits for the prompt
 * that offers a rewarded video together with the banner container's child. It checks that the
 * banner child is hidden and taps the prompt. It then expects the dialog saying the video failed
 * to load, with AA.now_unlegal_camera set.
 */
package net.peltanex.usby8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import za.za.core.AA;
import za.za.core.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void finish() throws Exception {
        Host.finish();
    }

    @Test
    public void rewardedVideoOnATimeLimitedCameraEndsInNoVideo() throws Exception {
        // Written with commit so both values are stored before the app is launched.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("USB camera", 100000).putInt(RuntimeEnvironment.getApplication().getString(R.string.cam_0_duration), 100000).commit();
        // A frames folder, with null as the second device where other tests pass a wav.
        Host.devices(Host.frames(tmp.newFolder("frames"), 4, false), null);
        MainActivity activity = (MainActivity) Host.launch();
        // Both conditions must hold at once, within the 20000 limit.
        Host.runUntil(activity, 20000, () -> UsbCameraTest.shown(activity, R.id.id_positive) != null
                && ((ViewGroup) activity.findViewById(R.id.relate_appodealBannerView)).getChildCount() > 0);
        ViewGroup banner = activity.findViewById(R.id.relate_appodealBannerView);
        assertEquals("the app's banner code ran through the stand-in", 1, banner.getChildCount());
        // Each banner child must be hidden.
        for (int i = 0; i < banner.getChildCount(); i++) assertEquals(View.GONE, banner.getChildAt(i).getVisibility());

        View watch = null;
        // The last visible id_positive view found is the prompt's button.
        for (View v : Host.views(activity.getWindow().getDecorView())) if (v.getId() == R.id.id_positive && v.isShown()) watch = v;
        assertNotNull("the time limit asks for a video", watch);
        watch.performClick();
        Host.run(activity, 1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The failed-load text in the newest dialog, together with the flag below, shows that the
        // flow ended without a video.
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.RewardedVideoFailedToLoad)));
        assertTrue(AA.now_unlegal_camera);
    }
}
