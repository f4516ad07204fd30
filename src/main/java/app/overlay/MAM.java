package app.overlay;

import android.content.Context;

public class MAM {

    /**
     * Returns null when z is null or the resource lookup throws.
     */
    public static String sget(int id, Context z) {
        if (z == null) return null;
        String res = null;
        try {
            res = z.getString(id);
        } catch (Exception ex) {
        }
        return res;
    }
}
