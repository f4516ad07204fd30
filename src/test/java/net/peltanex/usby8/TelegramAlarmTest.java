/*
 * Tests the Telegram alarm against a local BotApiServer, reached by pointing the telegram.bot.api
 * system property at its port. testMessage drives the Test button of the alarm setup dialog and
 * returns the answer dialog's texts. One test uses it on a good chat id, malformed ids, a blocked
 * chat and a stopped server. motionRecording saves a USB camera entry with the chosen alarm flag,
 * runs the app until its stop button shows, leaves it, and collects what the server received.
 */
package net.peltanex.usby8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;

import am.am.archive.MeSettingsActivity;
import am.am.cloud.MeCloud;
import am.am.cloud.TelegramUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import telegram.BotApiServer;
import za.za.core.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TelegramAlarmTest {
    /**
     * The chat id the server accepts. Its third argument names chat 555, which the test expects to
     * be answered as a forbidden bot.
     */
    static final String CHAT = "123456789";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    BotApiServer bot;

    void botApi() throws Exception {
        bot = new BotApiServer(0, CHAT, "blocked:555");
        // Set after the server is built so the URL carries the port it reports. Each test that
        // needs the server calls this before starting any activity.
        System.setProperty("telegram.bot.api", "http://127.0.0.1:" + bot.port() + "/bot123:TOKEN");
    }

    @After
    public void finish() throws Exception {
        Host.finish();
        // bot stays null when a test never called botApi.
        if (bot != null) bot.stop();
    }

    /** The settings screen's alarm setup: the chat id, then Test; returns the texts of the answer. */
    static String testMessage(MeSettingsActivity settings, String chatId) throws Exception {
        Preference setup = settings.findPreference(settings.getString(R.string.alarm_setup));
        setup.getOnPreferenceClickListener().onPreferenceClick(setup);
        Host.run(settings, 200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.id_edit0)).setText(chatId);
        dialog.findViewById(R.id.id_b_smart).performClick();
        // Polls up to 50 × 100 ms = 5 s until a different dialog is on top, the answer. If none
        // comes, the texts are read from the setup dialog itself.
        for (int t = 0; t < 50 && ShadowDialog.getLatestDialog() == dialog; t++) Host.run(settings, 100);
        return String.join("\n", Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void alarmSetupTestsTheChatId() throws Exception {
        botApi();
        Host.devices(null, null);
        MeSettingsActivity settings = Robolectric.buildActivity(MeSettingsActivity.class).setup().get();
        assertTrue(testMessage(settings, CHAT).contains(settings.getString(R.string.ok_telegram_id)));
        assertEquals(1, bot.received.size());
        assertTrue(bot.received.get(0).startsWith(CHAT + ": " + settings.getString(R.string.app_name)));
        assertTrue(testMessage(settings, "42").contains(settings.getString(R.string.unlegal_telegram_id)));
        assertTrue(testMessage(settings, "555").contains(settings.getString(R.string.Forbidden_bot)));
        assertTrue(testMessage(settings, "12ab").contains(settings.getString(R.string.unlegal_telegram_id)));
        // With the server stopped the request cannot connect, which the dialog must report as no
        // internet.
        bot.stop();
        assertTrue(testMessage(settings, CHAT).contains(settings.getString(R.string.no_internet)));
        // Still one: the rejected ids and the stopped server added nothing to received.
        assertEquals(1, bot.received.size());
    }

    @Test
    public void chatIdsAreWholeNumbers() {
        // A result of 0 means legal. Positive ids and negative group-style ids pass, while empty,
        // null and non-numeric input are rejected.
        assertEquals(0, TelegramUtil.check_legal_telegram_ID("123456789"));
        assertEquals(0, TelegramUtil.check_legal_telegram_ID("-1001234567890"));
        assertNotEquals(0, TelegramUtil.check_legal_telegram_ID(""));
        assertNotEquals(0, TelegramUtil.check_legal_telegram_ID(null));
        assertNotEquals(0, TelegramUtil.check_legal_telegram_ID("@channel"));
    }

    /** A motion recording of the USB camera, ended when the user leaves the app; the messages sent. */
    java.util.List<String> motionRecording(boolean alarm) throws Exception {
        botApi();
        android.content.SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The chat id is stored before launch, so the alarm has a destination when the app starts.
        pref.edit().putString(RuntimeEnvironment.getApplication().getString(R.string.Telegram_ID), CHAT).commit();
        MeCloud usb = MeCloud.get_cloud_from_list("USB Camera-2085", true);
        usb.videorecord_mode = 0;
        usb.can_alarm_on_dtc = alarm;
        // Mode 1 saves the list before launch, so the launched app finds this camera's settings.
        MeCloud.Read_Write_all_cloud_list(pref, 1);
        Host.devices(Host.frames(tmp.newFolder("frames"), 50, false), null);
        MainActivity activity = (MainActivity) Host.launch();
        // Waits up to 100 × 100 ms = 10 s for the Stop text to appear, then lets 2 s more run.
        for (int t = 0; t < 100 && !Host.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.stop)); t++)
            Host.run(activity, 100);
        Host.run(activity, 2000);
        // Finishing here acts as the user leaving the app, which ends the recording. @After then
        // calls Host.finish again.
        Host.finish();
        // Messages may arrive after finish returns, so this waits up to 30 × 100 ms = 3 s. With
        // alarms off the wait simply runs out and the empty list is returned.
        for (int t = 0; t < 30 && bot.received.isEmpty(); t++) Thread.sleep(100);
        return bot.received;
    }

    @Test
    public void motionRecordingSendsTheAlarm() throws Exception {
        java.util.List<String> sent = motionRecording(true);
        assertEquals(1, sent.size());
        // The message names the camera without the space, USBCamera-2085, while the list key has
        // one.
        assertTrue(sent.get(0), sent.get(0).contains("motion detected") && sent.get(0).contains("USBCamera-2085"));
    }

    @Test
    public void noAlarmWhenSwitchedOff() throws Exception {
        assertTrue(motionRecording(false).isEmpty());
    }
}
