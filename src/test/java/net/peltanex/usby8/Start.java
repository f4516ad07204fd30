package net.peltanex.usby8;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the manifest's launcher activity under Robolectric with the host's devices,
 * runs it for start.seconds, prints the texts on screen and writes the screenshot start.png.
 * USB camera frames: uvc.frames (a JPEG file or folder); microphone: start.wav.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-port-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        String frames = System.getProperty("uvc.frames", ""), wav = System.getProperty("start.wav", "");
        Host.devices(frames.isEmpty() ? null : frames, wav.isEmpty() ? null : wav);
        Activity activity = Host.launch();
        Host.run(activity, (long) (Double.parseDouble(System.getProperty("start.seconds", "8")) * 1000));
        System.out.println("== on screen:");
        for (String t : Host.texts(activity.getWindow().getDecorView())) System.out.println("  " + t);
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  last toast: " + ShadowToast.getTextOfLatestToast());
        String png = System.getProperty("start.png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Host.screenshot(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png);
        Host.finish();
    }

    public static void main(String[] args) {
        JUnitCore junit = new JUnitCore();
        junit.addListener(new TextListener(System.out));
        System.exit(junit.run(Start.class).wasSuccessful() ? 0 : 1);
    }
}
