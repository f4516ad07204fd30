package net.peltanex.usby8;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.MediaCodecInfo;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.Surface;

import java.io.File;
import java.io.FileDescriptor;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNativeBitmap;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The phone's media parts that Robolectric lacks: a JPEG encoder for YuvImage, bitmaps that take
 * raw pixels in a phone's byte order, and a decoder for the films the app writes (its host
 * encoders hand the YUV frames on as they are): the muxer notes each film's frames as it writes
 * them, and MediaPlayer knows a noted film's length and size and shows its frames on its surface.
 */
public class HostMedia {
    /** BT.601 YUV to an opaque colour. */
    static int rgb(int y, int u, int v) {
        int c = 298 * (y - 16), d = u - 128, e = v - 128;
        return 0xff000000 | clamp((c + 409 * e + 128) >> 8) << 16 | clamp((c - 100 * d - 208 * e + 128) >> 8) << 8 | clamp((c + 516 * d + 128) >> 8);
    }

    static int clamp(int x) { return x < 0 ? 0 : Math.min(x, 255); }

    /** YuvImage's JPEG encoder, for NV21 and YUY2 as a phone has it. */
    @Implements(YuvImage.class)
    public static class HostYuvImage {
        @Implementation
        protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height, int[] offsets, int[] strides,
                                                      int quality, OutputStream stream, byte[] tempStorage) {
            int[] argb = new int[width * height];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++) {
                    if (format == ImageFormat.NV21) {
                        int c = offsets[1] + y / 2 * strides[1] + x / 2 * 2;
                        argb[y * width + x] = rgb(yuv[offsets[0] + y * strides[0] + x] & 255, yuv[c + 1] & 255, yuv[c] & 255);
                    } else {
                        int p = offsets[0] + y * strides[0] + x / 2 * 4;
                        argb[y * width + x] = rgb(yuv[p + x % 2 * 2] & 255, yuv[p + 1] & 255, yuv[p + 3] & 255);
                    }
                }
            return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }

    /** A phone keeps an ARGB_8888 pixel as the bytes R, G, B, A; raw pixels are read that way. */
    @Implements(value = Bitmap.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class HostBitmap extends ShadowNativeBitmap {
        @RealObject Bitmap real;

        @Implementation
        protected void copyPixelsFromBuffer(Buffer src) {
            if (real.getConfig() != Bitmap.Config.ARGB_8888 || !(src instanceof IntBuffer || src instanceof ByteBuffer)) {
                Shadow.directlyOn(real, Bitmap.class, "copyPixelsFromBuffer", ClassParameter.from(Buffer.class, src));
                return;
            }
            int n = real.getWidth() * real.getHeight();
            IntBuffer in = src instanceof IntBuffer ? ((IntBuffer) src).duplicate()
                    : ((ByteBuffer) src).duplicate().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
            if (in.remaining() < n) throw new RuntimeException("Buffer not large enough for pixels");
            int[] colors = new int[n];
            for (int i = 0; i < n; i++) {
                int p = in.get(); // little-endian: R in the low byte, A in the high one
                colors[i] = p & 0xff00ff00 | (p & 0xff) << 16 | p >> 16 & 0xff;
            }
            real.setPixels(colors, 0, real.getWidth(), 0, 0, real.getWidth(), real.getHeight());
            src.position(src.position() + (src instanceof IntBuffer ? n : 4 * n));
        }
    }

    /** A film the muxer wrote: its video frames (where each lies in the file, and when). */
    public static class Film {
        public int width, height, colorFormat, videoTrack = -1;
        public long written, firstUs = Long.MAX_VALUE, lastUs;
        String path; // the file the muxer writes, while it writes
        public final List<long[]> frames = new ArrayList<>(); // offset, size, time in us
    }

    public static final Map<Long, Film> writing = new ConcurrentHashMap<>();
    public static final Map<Object, Film> films = new ConcurrentHashMap<>(); // by the file's content, which a rename or a copy keeps

    /** The file behind an open descriptor. */
    static String path(FileDescriptor fd) {
        try {
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + ReflectionHelpers.getField(fd, "fd"))).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The muxer as a phone's: the host notes each film's video track and frames as it writes them. */
    @Implements(MediaMuxer.class)
    public static class HostMuxer extends ShadowMediaMuxer {
        @Implementation
        protected static long nativeSetup(FileDescriptor fd, int format) throws java.io.IOException {
            long muxer = ShadowMediaMuxer.nativeSetup(fd, format);
            Film film = new Film();
            film.path = path(fd);
            writing.put(muxer, film);
            return muxer;
        }

        @Implementation
        protected static int nativeAddTrack(long muxer, String[] keys, Object[] values) {
            int track = ShadowMediaMuxer.nativeAddTrack(muxer, keys, values);
            Film film = writing.get(muxer);
            Map<String, Object> format = new java.util.HashMap<>();
            for (int i = 0; i < keys.length; i++) format.put(keys[i], values[i]);
            if (String.valueOf(format.get("mime")).startsWith("video/")) {
                film.videoTrack = track;
                film.width = (Integer) format.get("width");
                film.height = (Integer) format.get("height");
                film.colorFormat = (Integer) format.getOrDefault("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            }
            return track;
        }

        @Implementation
        protected static void nativeWriteSampleData(long muxer, int track, ByteBuffer data, int offset, int size, long timeUs, int flags) {
            ShadowMediaMuxer.nativeWriteSampleData(muxer, track, data, offset, size, timeUs, flags);
            Film film = writing.get(muxer);
            if (track == film.videoTrack) film.frames.add(new long[]{film.written, size, timeUs});
            film.written += size;
            film.firstUs = Math.min(film.firstUs, timeUs);
            film.lastUs = Math.max(film.lastUs, timeUs);
        }

        @Implementation
        protected static void nativeStop(long muxer) {
            ShadowMediaMuxer.nativeStop(muxer);
            Film film = writing.remove(muxer);
            if (film != null && film.path != null) films.put(identity(film.path), film);
        }
    }

    static final Map<String, Object> digests = new ConcurrentHashMap<>(); // by path, size and time of the last change

    /** What tells a film from others, kept when it is renamed or copied: a digest of its bytes, read once while the file stays unchanged. */
    static Object identity(String path) {
        try {
            java.nio.file.attribute.BasicFileAttributes file = Files.readAttributes(Paths.get(path), java.nio.file.attribute.BasicFileAttributes.class);
            String version = path + " " + file.size() + " " + file.lastModifiedTime();
            Object digest = digests.get(version);
            if (digest == null) digests.put(version, digest = java.util.HexFormat.of().formatHex(
                    java.security.MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(Paths.get(path)))));
            return digest;
        } catch (Exception e) {
            return "none";
        }
    }

    /** The file a player's data source names: a path, a file: URI or a document. */
    static String file(DataSource source) {
        try {
            Uri uri = Uri.parse(ReflectionHelpers.getField(source, "dataSource"));
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
                try (ParcelFileDescriptor fd = RuntimeEnvironment.getApplication().getContentResolver().openFileDescriptor(uri, "r")) {
                    return path(fd.getFileDescriptor());
                }
            return new File(uri.getPath()).getCanonicalPath();
        } catch (Exception e) {
            return null;
        }
    }

    /** The film the muxer noted for that data source, or null. */
    static Film film(DataSource source) {
        return source == null ? null : films.get(identity(file(source)));
    }

    /** What the phone's decoder learns of a data source: a noted film's length; null for what it cannot decode. */
    static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        Film film = film(source);
        return film == null ? null : new ShadowMediaPlayer.MediaInfo((int) ((film.lastUs - film.firstUs) / 1000), 0);
    }

    /** A player that knows a noted film's picture size and shows its frame of the moment on its surface. */
    @Implements(MediaPlayer.class)
    public static class HostMediaPlayer extends ShadowMediaPlayer {
        volatile Surface surface;
        Thread shower;

        @Implementation
        protected int getVideoWidth() {
            Film film = film(getDataSource());
            return getState() == State.IDLE || film == null ? 0 : film.width;
        }

        @Implementation
        protected int getVideoHeight() {
            Film film = film(getDataSource());
            return getState() == State.IDLE || film == null ? 0 : film.height;
        }

        @Implementation
        protected void setSurface(Surface s) {
            surface = s;
            if (shower != null) return;
            shower = new Thread(this::show, "host decoder");
            shower.setDaemon(true);
            shower.start();
        }

        @Implementation
        protected void _release() {
            surface = null;
            super._release();
        }

        /** Draws the film's frame at the play position whenever it changes, until released. */
        void show() {
            long[] shown = null;
            Film film = film(getDataSource()); // the data source comes before the surface
            try (RandomAccessFile in = new RandomAccessFile(film == null ? "/dev/null" : file(getDataSource()), "r")) {
                while (surface != null) {
                    State state = getState();
                    if (film != null && !film.frames.isEmpty() && (state == State.STARTED || state == State.PAUSED || state == State.PREPARED)) {
                        long us = getCurrentPositionRaw() * 1000L;
                        long[] frame = film.frames.get(0);
                        for (long[] f : film.frames) if (f[2] - film.firstUs <= us) frame = f;
                        if (frame != shown && surface.isValid()) {
                            byte[] yuv = new byte[(int) frame[1]];
                            in.seek(frame[0]);
                            in.readFully(yuv);
                            Canvas canvas = surface.lockCanvas(null);
                            canvas.drawBitmap(picture(film, yuv), null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                            surface.unlockCanvasAndPost(canvas);
                            shown = frame;
                        }
                    }
                    Thread.sleep(40);
                }
            } catch (Exception ended) {
            }
        }

        /** A frame of the film: planar Y, U, V, or Y then interleaved U and V. */
        static Bitmap picture(Film film, byte[] yuv) {
            int w = film.width, h = film.height, size = w * h;
            boolean planar = film.colorFormat != MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            int[] argb = new int[size];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    int c = y / 2 * (w / 2) + x / 2;
                    int u = planar ? yuv[size + c] : yuv[size + 2 * c], v = planar ? yuv[size + size / 4 + c] : yuv[size + 2 * c + 1];
                    argb[y * w + x] = rgb(yuv[y * w + x] & 255, u & 255, v & 255);
                }
            return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        }
    }
}
