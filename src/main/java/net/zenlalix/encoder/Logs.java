package net.zenlalix.encoder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * The app's trace log: numbered trace points, one line each (time, thread, point), kept in a file
 * in the app's private folder. Before create_IfCan (or after destroy_IfCan) points are dropped.
 */
public class Logs {
    private static Writer out = null;
    private static volatile int last_save2 = 0; // hot paths only note their last point

    public static synchronized void create_IfCan(String folder, String name, String ext) {
        if (out != null || folder == null) return;
        try {
            new File(folder).mkdirs();
            out = new FileWriter(new File(folder, name + ext), true);
        } catch (IOException e) {
            out = null;
        }
    }

    public static synchronized void save(int point) {
        if (out == null) return;
        try {
            out.write(System.currentTimeMillis() + " " + Thread.currentThread().getName() + " " + point + " " + last_save2 + "\n");
            out.flush();
        } catch (IOException e) {
            out = null;
        }
    }

    /** Cheap enough for a pixel loop: the point is written with the next save. */
    public static void save2(int point) {
        last_save2 = point;
    }

    public static synchronized void destroy_IfCan() {
        try {
            if (out != null) out.close();
        } catch (IOException e) {
        }
        out = null;
    }
}
