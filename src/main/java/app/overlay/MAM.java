package app.overlay;

import android.content.Context;

public class MAM {

    /**
     * Returns null when context is null or the resource lookup throws.
     */
    public static String sget(int id, Context context) {
        if (context == null) return null;
        String res = null;
        try {
            res = context.getString(id);
        } catch (Exception ex) {
        }
        return res;
    }
}
