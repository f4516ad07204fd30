package net.peltanex.usby8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import za.za.core.AA;
import za.za.core.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @After
    public void finish() throws Exception {
        Host.finish();
    }

    @Test
    public void appStartsOnItsFirstCameraPage() throws Exception {
        Host.devices(null, null);
        MainActivity activity = (MainActivity) Host.launch();
        Host.run(activity, 1500);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertNotNull(pager);
        assertTrue(pager.getAdapter().getCount() >= 1);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(Host.texts(activity.getWindow().getDecorView()).size() > 0);
        File log = new File(AA.sd_folder_nonpublic, activity.getString(R.string.log_file_name) + activity.getString(R.string.log_file_ext));
        assertTrue("trace log in the private folder", log.getCanonicalPath().startsWith(activity.getFilesDir().getCanonicalPath()) && log.length() > 0);
    }
}
