package za.za.rotate;

import am.am.archive.ReadIniFile;

import android.content.Context;

import net.peltanex.usby8.R;

import za.za.core.AA;

/**
 * Stores the rotation setting under the string-resource key and cycles between the two supported
 * angles.
 */
public class ImageRotateClas {

    /**
     * Mode 0 returns the stored value (0 if none); any other mode saves angle and returns 0.
     */
    public static int Read_Save(Context context, int angle, int mode) {
        int res = 0;
        String toKeySave = getStringOrNull(context, R.string.image_rotate);

        if (mode == 0)  // read settings
            res = ReadIniFile.Read_int(null, toKeySave, 0);
        else {
            ReadIniFile.Save_int_pref(null, toKeySave, angle);
        }

        return res;
    }

    public static int get_rotate_next_angle(Context context, int direction)
    {
        int res = 0;
        int index = AA.rotate_index + direction;

        // Wraps at 2 and below 0, so the index toggles 0, 1, 0; e.g. index 1 plus direction 1
        // gives 0, and index 0 plus direction -1 gives 1.
        if (index >= 2)  index = 0;
        if (index < 0)  index = 1;
        AA.rotate_index = index ;
        // Stores the index (0 or 1), not the angle in degrees.
        Read_Save(context, index, 1);

        if (index == 1) res = 180;

        return res;
    }

    /**
     * Returns null if the lookup throws, including when context is null.
     */
    private static String getStringOrNull(Context context, int id_str) {
        String res = null;
        try {
            res = context.getString(id_str);
        } catch (Exception ex) {
        }
        return res;
    }

}
