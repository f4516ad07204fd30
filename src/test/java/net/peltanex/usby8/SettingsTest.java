/*
 * Exercises the preference screen MeSettingsActivity and the stored camera list. Values changed
 * through the screen's own listeners must be read back into AA by ReadIniFile. The public-memory
 * choice must lead through a folder picker to a dialog naming the folder. The about entry must
 * open the help page in the in-app web view, and MeCloud's per-camera entries must survive a save
 * and load through SharedPreferences.
 */
package net.peltanex.usby8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import am.am.archive.MeSettingsActivity;
import am.am.archive.ReadIniFile;
import am.am.cloud.MeCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.za.core.AA;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void settingsSavedOnTheScreenAreReadBackAtTheNextStart() throws Exception {
        Host.devices(null, null);
        MeSettingsActivity settings = Robolectric.buildActivity(MeSettingsActivity.class).setup().get();
        ListPreference smartness = (ListPreference) settings.findPreference(settings.getString(R.string.pref_title_motion_smartness));
        CheckBoxPreference zoom = (CheckBoxPreference) settings.findPreference(settings.getString(R.string.enable_zoom));
        assertNotNull(settings.findPreference(settings.getString(R.string.alarm_setup)));
        // as a user picks "Calm" and unticks zoom
        assertTrue(smartness.getOnPreferenceChangeListener().onPreferenceChange(smartness, "3"));
        smartness.setValue("3");
        assertTrue(zoom.getOnPreferenceChangeListener().onPreferenceChange(zoom, false));
        zoom.setChecked(false);
        assertEquals("Calm", smartness.getSummary());

        // The globals are first set opposite to what was saved, so the assertions can pass only if
        // read_ini_file really loaded 3 and false from the preferences.
        AA.detector_smartness = 0;
        AA.enable_zoom = true;
        ReadIniFile.read_ini_file(RuntimeEnvironment.getApplication());
        assertEquals(3, AA.detector_smartness);
        assertFalse(AA.enable_zoom);
    }

    @Test
    public void folderPickedForPublicMemoryIsShownAsWhereFilesAreKept() throws Exception {
        Host.devices(null, null);
        MeSettingsActivity settings = Robolectric.buildActivity(MeSettingsActivity.class).setup().get();
        ListPreference where = (ListPreference) settings.findPreference(settings.getString(R.string.pref_title_Disk_space_allocation));
        assertTrue(where.getOnPreferenceChangeListener().onPreferenceChange(where, "110")); // Public memory
        // Lets the settings activity run 300 ms so the dialog opened by the change is on screen
        // before it is read.
        Host.run(settings, 300);
        android.app.Dialog next = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        next.findViewById(R.id.id_b_negative).performClick(); // Next: the folder picker, which picks
        Host.run(settings, 500);
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // An identity check against the first dialog proves a new one was shown after the picker,
        // rather than reading the old dialog's texts.
        assertTrue("a dialog after the pick", shown != next);
        // Joins every text in the dialog's window, so one contains check covers the label and the
        // folder name wherever they sit.
        String text = String.join("\n", Host.texts(shown.getWindow().getDecorView()));
        assertTrue(text, text.contains(settings.getString(R.string.my_file_folder_path)) && text.contains("Phone's Storage"));
    }

    @Test
    public void aboutTheAppOpensItsHelpPage() throws Exception {
        Host.devices(null, null);
        MeSettingsActivity settings = Robolectric.buildActivity(MeSettingsActivity.class).setup().get();
        android.preference.Preference about = settings.findPreference(settings.getString(R.string.about_app));
        about.getOnPreferenceClickListener().onPreferenceClick(about);
        // The click's started intent is recorded by Robolectric rather than run, and its data URI
        // must be the bundled asset.
        android.content.Intent page = org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals("file:///android_asset/about_app.html", page.getDataString());
        // Starting the web-view activity with that same intent checks that it loads the URI it was
        // given. Opening the asset checks that the file is packaged.
        c.WebV.Ap_Web_View web = Robolectric.buildActivity(c.WebV.Ap_Web_View.class, page).setup().get();
        android.webkit.WebView view = web.findViewById(R.id.webView);
        assertEquals(page.getDataString(), org.robolectric.Shadows.shadowOf(view).getLastLoadedUrl());
        assertNotNull(web.getAssets().open("about_app.html"));
    }

    @Test
    public void cloudListOfEachCameraSurvivesARestart() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Passing true creates the entry if missing; later lookups pass false and get null for an
        // absent name.
        MeCloud usb = MeCloud.get_cloud_from_list("USB Camera-2085", true);
        usb.videorecord_mode = AA.VIDERORECORDMODE_ON_BUTTON;
        usb.can_alarm_on_dtc = true;
        // A null name is a key of its own, kept apart from the named entries.
        MeCloud.get_cloud_from_list(null, true).videorecord_mode = 1; // a camera without serial
        // Created and then deleted before saving, so the saved list must not carry it.
        MeCloud.get_cloud_from_list("gone", true);
        MeCloud.delete_cloud_from_list("gone");
        // Mode 1 saves the list here and mode 0 below loads it.
        MeCloud.Read_Write_all_cloud_list(pref, 1);

        // Changed after the save and then overwritten by the load, so the result shows the stored
        // values replace the in-memory ones.
        MeCloud.get_cloud_from_list("USB Camera-2085", false).videorecord_mode = 0; // unsaved change, lost
        MeCloud.Read_Write_all_cloud_list(pref, 0);
        MeCloud back = MeCloud.get_cloud_from_list("USB Camera-2085", false);
        assertEquals(AA.VIDERORECORDMODE_ON_BUTTON, back.videorecord_mode);
        assertTrue(back.can_alarm_on_dtc);
        assertEquals(1, MeCloud.get_cloud_from_list(null, false).videorecord_mode);
        assertNull(MeCloud.get_cloud_from_list("gone", false));
    }
}
