// Stand-in for the USB camera library's UVCCamera (not on any registry here; it drives a real
// device). Its frames come from the pictures that the system property uvc.frames names (a JPEG
// file, or a folder of them served in turn), offered as MJPEG frames at their size; without it
// the camera offers no frames, as one that is unplugged. The conversions are done for real.
package com.serenegiant.usb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.view.Surface;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UVCCamera {
    public static final int FRAME_FORMAT_YUYV = 0, FRAME_FORMAT_MJPEG = 1;
    public static int was_Loaded = 0;

    public USBMonitor.UsbControlBlock mCtrlBlock;
    /** What the device offers: "format:WxH,WxH;format:..." (format 1 MJPEG, 0 uncompressed). */
    public String mSupportedSize = "";
    public int saturation, sharpness, hue;

    final List<byte[]> frames = new ArrayList<>();
    int width, height, next_frame, transfer_param;
    byte[] current = null;
    int[] argb = null;
    final byte[] lut = new byte[256];
    Surface preview_surface;

    public static void load_usb_japan_Ifneed() { was_Loaded = 1; }

    public void open(USBMonitor.UsbControlBlock block) {
        mCtrlBlock = block;
        frames.clear();
        String path = System.getProperty("uvc.frames");
        File[] files = path == null ? new File[0] : new File(path).isDirectory() ? new File(path).listFiles() : new File[]{new File(path)};
        Arrays.sort(files);
        for (File f : files) {
            try {
                if (f.getName().toLowerCase().matches(".*\\.jpe?g")) frames.add(Files.readAllBytes(f.toPath()));
            } catch (Exception e) {
            }
        }
        if (frames.isEmpty()) return;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(frames.get(0), 0, frames.get(0).length, o);
        mSupportedSize = FRAME_FORMAT_MJPEG + ":" + o.outWidth + "x" + o.outHeight;
    }

    public void close() { frames.clear(); current = null; }

    public void destroy() { close(); mCtrlBlock = null; }

    public UsbDevice getDevice() { return mCtrlBlock == null ? null : mCtrlBlock.device; }

    public String getDeviceName() { return mCtrlBlock == null ? null : mCtrlBlock.getDeviceName(); }

    public void MyTransferParamSet(int param) { transfer_param = param; }

    public void setPreviewSize(int w, int h, int format, float bandwidth) {
        XYt offered = new XYt(w, h, format);
        offered.create_all_avail_sizes_list(mSupportedSize, format == FRAME_FORMAT_MJPEG);
        for (XYt s : offered.list) if (s.x == w && s.y == h) { width = w; height = h; return; }
        throw new IllegalArgumentException("size " + w + "x" + h + " not offered");
    }

    public void setframe_size(int w, int h) { width = w; height = h; }

    public void updateCameraParams() {}

    public void My_Start_Capture() { next_frame = 0; }

    /** Copies the next frame into buf; its length, or 0 when the device gives no more frames. */
    public int MyFrameCapture(byte[] buf) {
        if (frames.isEmpty()) return 0;
        byte[] f = frames.get(next_frame++ % frames.size());
        if (f.length > buf.length) return 0;
        System.arraycopy(f, 0, buf, 0, f.length);
        if (current != f) argb = null;
        current = f;
        return f.length;
    }

    /**
     * Converts the current frame: grey (one byte a pixel), YUV420 (format 11 semi-planar with U
     * first, 22 planar I420) and YUY2, each only when its array is given. With format_shr 1 the
     * luma goes through the look-up table, which load_lut 1 loads from look_up_table first.
     */
    public void MyFrameConvert(byte[] grey, byte[] yuv420, byte[] look_up_table, byte[] yuy2, int logar_or_usb3_8bit0_yes1_no2,
                               int format_shr, int format, int fill_yuy2, int load_lut) {
        if (current == null) return;
        if (load_lut == 1 && look_up_table != null) System.arraycopy(look_up_table, 0, lut, 0, 256);
        if (argb == null) {
            Bitmap b = BitmapFactory.decodeByteArray(current, 0, current.length);
            if (b == null || b.getWidth() != width || b.getHeight() != height) return;
            argb = new int[width * height];
            b.getPixels(argb, 0, width, 0, 0, width, height);
        }
        boolean use_lut = format_shr == 1, colour = yuv420 != null || (yuy2 != null && fill_yuy2 == 1);
        int n = width * height, uv = n / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x, c = argb[i], r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
                int lum = (77 * r + 150 * g + 29 * b) >> 8;
                if (use_lut) lum = lut[lum] & 255;
                if (grey != null) grey[i] = (byte) lum;
                if (!colour) continue; // the grey picture alone: no chroma to compute
                int u = clamp(((-43 * r - 85 * g + 128 * b) >> 8) + 128), v = clamp(((128 * r - 107 * g - 21 * b) >> 8) + 128);
                if (yuv420 != null) {
                    yuv420[i] = (byte) lum;
                    if ((x & 1) == 0 && (y & 1) == 0) {
                        int j = (y / 2) * (width / 2) + x / 2;
                        if (format == 11) { yuv420[n + 2 * j] = (byte) u; yuv420[n + 2 * j + 1] = (byte) v; }
                        else { yuv420[n + j] = (byte) u; yuv420[n + uv + j] = (byte) v; }
                    }
                }
                if (yuy2 != null && fill_yuy2 == 1) {
                    yuy2[2 * i] = (byte) lum;
                    yuy2[2 * i + 1] = (byte) ((x & 1) == 0 ? u : v);
                }
            }
        }
    }

    static int clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

    public void setPreviewDisplay(Surface surface) { preview_surface = surface; }

    public void startPreview() {}

    public String my_setSharpnessMax() {
        sharpness = 100;
        return "Sharpness " + sharpness;
    }

    public void setSaturation(int v) { saturation = v; }

    public void setSharpness(int v) { sharpness = v; }

    public void setHue(int v) { hue = v; }

    /** A frame size and format; as a request it also holds the offered sizes ranked for it. */
    public static class XYt {
        public int x, y, f, index_in_list = -1;
        final List<XYt> list = new ArrayList<>();

        public XYt(int x0, int y0, int f0) { x = x0; y = y0; f = f0; }

        /** Keeps the sizes offered in the wanted format, the one nearest to this size first. */
        public void create_all_avail_sizes_list(String supported, boolean mjpeg) {
            list.clear();
            int want = mjpeg ? FRAME_FORMAT_MJPEG : FRAME_FORMAT_YUYV;
            for (String part : supported == null ? new String[0] : supported.split(";")) {
                String[] fs = part.split(":");
                if (fs.length != 2 || Integer.parseInt(fs[0].trim()) != want) continue;
                for (String s : fs[1].split(",")) {
                    String[] wh = s.trim().split("x");
                    list.add(new XYt(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), want));
                }
            }
            list.sort((a, b) -> Long.compare(distance(a), distance(b)));
            for (int i = 0; i < list.size(); i++) list.get(i).index_in_list = i;
        }

        long distance(XYt s) { return Math.abs((long) s.x * s.y - (long) x * y) + Math.abs(s.x - x); }

        /** The best offered size, one that fits w x h when those are given; x < 0 when none. */
        public XYt Get_optimal_frame_sizes(XYt request, int w, int h) {
            for (XYt s : request.list)
                if (w <= 0 || h <= 0 || (s.x <= w && s.y <= h)) return s;
            return request.list.isEmpty() ? new XYt(-1, -1, request.f) : request.list.get(0);
        }

        /** The offered size of that rank, or null past the end. */
        public XYt Get_optimal_frame_sizes(int rank, XYt request) {
            return rank >= 0 && rank < request.list.size() ? request.list.get(rank) : null;
        }
    }
}
