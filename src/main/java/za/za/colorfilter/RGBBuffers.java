package za.za.colorfilter;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

public class RGBBuffers {
    int width_frame;
    int height_frame;
    public byte[] my_bw;
    public int bw_size;
    public Bitmap bm_main = null;
    public IntBuffer intBuffer = null;
    MainColorFilter colorFilter;

    /**
     * One int per pixel, so a full frame written from position 0 exactly fills the bitmap.
     */
    public RGBBuffers(MainColorFilter cc, int width, int height) {
        colorFilter = cc;
        bw_size = width * height;
        my_bw = new byte[bw_size];
        width_frame = width;
        height_frame = height;
        try {
            bm_main = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int len = width_frame * height_frame;
            intBuffer = IntBuffer.allocate(len);
            intBuffer.position(0);
        } catch (Exception e) {
        }
    }

    public Bitmap get_bmp() {
        Bitmap bm = null;
        try {
            bm = bm_main;
            if (bm_main != null) {
                // flip sets the limit to what was written and rewinds to 0, so only written pixels
                // are copied. The writer clears the buffer before the next frame.
                intBuffer.flip();
                bm_main.copyPixelsFromBuffer(intBuffer);
            }
        } catch (Exception e) {
        }
        return bm;
    }
}
