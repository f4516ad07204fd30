/*
 * Keeps per-camera cloud settings, found by serial, in one static list that each method locks
 * before touching it. get_cloud_from_list finds or adds an entry and delete_cloud_from_list drops
 * one. Read_Write_all_cloud_list either rebuilds the list from a JSON array in the preferences or
 * writes the whole list back as that array, so changes last only once it is called with 1.
 */
package am.am.cloud;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The cloud settings of one camera, found by its serial: how it records and whether a motion
 * recording sends an alarm to the user's Telegram chat. The whole list lives in the preferences.
 */
public class MeCloud {
    public static int GET_CREATE_ACCOUT = 0;
    static final String PREF_KEY = "cloud_list";
    static final String[] CREATE_ACCOUNT_LINKS = {"https://t.me/BotFather"}; // by cloud_index

    static final ArrayList<MeCloud> list = new ArrayList<>();

    String serial;
    public int videorecord_mode = 0; // 0 on motion, 1 continuous, 2 by button
    public boolean can_alarm_on_dtc = false;
    public String username = null;
    public int cloud_index = 0;

    public static MeCloud get_cloud_from_list(String serial, boolean create) {
        synchronized (list) {
            // The search is linear and uses Objects.equals, so a null serial matches an entry
            // whose serial is null; a miss with create adds an entry holding the field defaults.
            for (MeCloud c : list)
                if (Objects.equals(c.serial, serial)) return c;
            if (!create) return null;
            MeCloud c = new MeCloud();
            c.serial = serial;
            list.add(c);
            return c;
        }
    }

    public static void delete_cloud_from_list(String serial) {
        synchronized (list) {
            // An unknown serial yields null here, and removing null leaves the list unchanged;
            // taking the lock on list again inside is allowed because the monitor is reentrant.
            list.remove(get_cloud_from_list(serial, false));
        }
    }

    /** read_0_write_1: 0 reads the whole list from the preferences, 1 writes it there. */
    public static void Read_Write_all_cloud_list(SharedPreferences pref, int read_0_write_1) {
        if (pref == null) return;
        synchronized (list) {
            try {
                if (read_0_write_1 == 1) {
                    JSONArray arr = new JSONArray();
                    // Nulls go in as JSONObject.NULL so the read side's isNull checks turn them
                    // back into null.
                    for (MeCloud c : list)
                        arr.put(new JSONObject().put("serial", c.serial == null ? JSONObject.NULL : c.serial)
                                .put("mode", c.videorecord_mode).put("alarm", c.can_alarm_on_dtc)
                                .put("user", c.username == null ? JSONObject.NULL : c.username).put("cloud", c.cloud_index));
                    pref.edit().putString(PREF_KEY, arr.toString()).apply();
                    return;
                }
                // The list is cleared first; a missing or malformed field throws, the catch
                // swallows it, and only the entries read before it remain.
                list.clear();
                // A missing key reads as an empty JSON array, which leaves an empty list.
                JSONArray arr = new JSONArray(pref.getString(PREF_KEY, "[]"));
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    MeCloud c = new MeCloud();
                    c.serial = o.isNull("serial") ? null : o.getString("serial");
                    c.videorecord_mode = o.getInt("mode");
                    c.can_alarm_on_dtc = o.getBoolean("alarm");
                    c.username = o.isNull("user") ? null : o.getString("user");
                    c.cloud_index = o.getInt("cloud");
                    list.add(c);
                }
            } catch (Exception e) {
            }
        }
    }

    public static String get_link(int cloud_index, int cmd) {
        // Only GET_CREATE_ACCOUT with an index inside CREATE_ACCOUNT_LINKS gives a link: index 0
        // gives its single entry, while 1 or -1 gives null.
        if (cmd != GET_CREATE_ACCOUT || cloud_index < 0 || cloud_index >= CREATE_ACCOUNT_LINKS.length) return null;
        return CREATE_ACCOUNT_LINKS[cloud_index];
    }
}
