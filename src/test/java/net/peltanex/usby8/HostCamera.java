/*
 * Stands in for a phone's two cameras in Robolectric tests, feeding them pictures from JPEG files
 * on the host. cameras() registers the cameras with CameraManager. Each setRepeatingRequest starts
 * one daemon thread per session, kept in captures, which runs capture(). That loop hands an
 * ImageReader's surface a YuvPicture and paints any other valid surface directly. A reader's
 * surface is only recognised once getSurface has put it in readers, and closing the session or its
 * device interrupts its thread.
 */
package net.peltanex.usby8;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The phone's own cameras, as a phone gives them: a back camera "0" and a front camera "1" in
 * CameraManager. While a repeating request runs, each of its target surfaces gets the next
 * picture of phone.frames (or uvc.frames) at the size asked for: an ImageReader an Image in its
 * YUV_420_888 planes, a preview surface the picture. Without pictures the lens sees black.
 */
public class HostCamera {
    /**
     * Each size is offered as a YUV_420_888 output by both cameras, largest first.
     */
    static final Size[] SIZES = {new Size(1920, 1080), new Size(1280, 720), new Size(640, 480)};

    /**
     * Must run before the app lists or opens cameras; the back lens gets id "0" and the front lens
     * gets id "1".
     */
    static void cameras() {
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        for (int facing : new int[]{CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT}) {
            CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics shadow = Shadow.extract(c);
            shadow.set(CameraCharacteristics.LENS_FACING, facing);
            StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
            for (Size s : SIZES) map.addOutputSize(ImageFormat.YUV_420_888, s);
            shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
            shadowOf(manager).addCamera(facing == CameraCharacteristics.LENS_FACING_BACK ? "0" : "1", c);
        }
    }

    /** The pictures of phone.frames, else uvc.frames: a JPEG file or a folder of them. */
    static File[] pictures() {
        // phone.frames wins over uvc.frames; with neither set the path is empty, no files are
        // returned, and every frame stays blank.
        String path = System.getProperty("phone.frames", System.getProperty("uvc.frames", ""));
        File dir = new File(path);
        // A folder yields its .jpg and .jpeg files whatever their case; any other path is taken as
        // one picture file.
        File[] files = path.isEmpty() ? new File[0] : dir.isDirectory() ? dir.listFiles((d, n) -> n.toLowerCase().matches(".*\\.jpe?g")) : new File[]{dir};
        // Sorting by name fixes the order in which capture cycles through the files.
        Arrays.sort(files);
        return files;
    }

    /**
     * Keyed by file and stream size, for example "a.jpg@640x480", so each file is decoded and
     * scaled once per size and shared by all capture threads.
     */
    static final Map<String, Bitmap> scaled = new ConcurrentHashMap<>();

    /** The picture at that size, as the sensor's output is scaled to the stream. */
    static Bitmap picture(File[] files, int n, int width, int height) {
        // With no files, a fresh all-zero ARGB_8888 bitmap is made on every call and never cached.
        if (files.length == 0) return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Frames wrap around: with three files, frame 4 shows files[1].
        File f = files[n % files.length];
        return scaled.computeIfAbsent(f + "@" + width + "x" + height,
                k -> Bitmap.createScaledBitmap(BitmapFactory.decodeFile(f.getPath()), width, height, true));
    }

    /**
     * Holds at most one running thread per session, so a new request or close() can find and
     * interrupt it.
     */
    static final Map<CameraCaptureSession, Thread> captures = new ConcurrentHashMap<>();

    /** Fills the request's targets with the next picture, 30 times a second, until stopped. */
    static void capture(Collection<Surface> targets) {
        File[] files = pictures();
        try {
            // n counts frames from 0; an interrupt during the sleep throws and ends the loop
            // through the catch.
            for (int n = 0; !Thread.currentThread().isInterrupted(); n++) {
                for (Surface s : targets) {
                    // Only surfaces obtained through HostImageReader.getSurface are found here.
                    ImageReader reader = HostImageReader.readers.get(s);
                    if (reader != null) HostImageReader.deliver(reader, picture(files, n, reader.getWidth(), reader.getHeight()));
                    else if (s.isValid()) {
                        Canvas canvas = s.lockCanvas(null);
                        canvas.drawBitmap(picture(files, n, canvas.getWidth(), canvas.getHeight()), 0, 0, null);
                        s.unlockCanvasAndPost(canvas);
                    }
                }
                // About 30 frames a second, plus the time spent filling the targets.
                Thread.sleep(33);
            }
        } catch (Exception stopped) {
        }
    }

    /** A camera device: its session callbacks come on the caller's looper when no handler is given. */
    @Implements(value = CameraDeviceImpl.class, isInAndroidSdk = false)
    public static class HostCameraDevice extends ShadowCameraDeviceImpl {
        @RealObject CameraDeviceImpl real;

        @Implementation
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
                throws android.hardware.camera2.CameraAccessException {
            // Without a handler, session callbacks go to the calling thread's looper.
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }

        @Implementation
        protected void close() {
            // Stops the capture of every session opened on this device before the device itself
            // closes.
            for (CameraCaptureSession s : captures.keySet()) if (s.getDevice() == real) captures.remove(s).interrupt();
            super.close();
        }
    }

    /** A capture session: its repeating request fills the request's targets. */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class HostCaptureSession extends ShadowCameraCaptureSessionImpl {
        @RealObject CameraCaptureSessionImpl real;

        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback listener, Handler handler)
                throws android.hardware.camera2.CameraAccessException {
            // The base class runs first so its request id is returned unchanged.
            int id = super.setRepeatingRequest(request, listener, handler);
            // A newer repeating request replaces the old one: its thread is interrupted before the
            // next starts.
            Thread old = captures.remove(real);
            if (old != null) old.interrupt();
            Thread t = new Thread(() -> HostCamera.capture(request.getTargets()), "camera " + real.getDevice().getId());
            // Daemon, so a capture still running cannot keep the test JVM alive.
            t.setDaemon(true);
            captures.put(real, t);
            t.start();
            return id;
        }

        @Implementation
        protected void close() {
            // Removing the entry stops device close() from interrupting this thread again.
            Thread t = captures.remove(real);
            if (t != null) t.interrupt();
            super.close();
        }
    }

    /** An ImageReader: its surface takes the camera's images, handed out by acquireLatestImage. */
    @Implements(value = ImageReader.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class HostImageReader extends ShadowNativeImageReader {
        /**
         * Filled by getSurface and read by capture() to tell reader surfaces from preview
         * surfaces.
         */
        static final Map<Surface, ImageReader> readers = new ConcurrentHashMap<>();
        /**
         * Holds only the newest image; an image not yet acquired is overwritten by the next frame.
         */
        final AtomicReference<Image> latest = new AtomicReference<>();
        @RealObject ImageReader real;

        @Implementation
        protected Surface getSurface() {
            Surface s = super.getSurface();
            readers.put(s, real);
            return s;
        }

        @Implementation
        protected Image acquireLatestImage() {
            // getAndSet(null) hands each image out once; until the next frame arrives, the result
            // is null.
            return latest.getAndSet(null);
        }

        @Implementation
        protected Image acquireNextImage() {
            // There is no queue, so the next image is simply the latest one.
            return latest.getAndSet(null);
        }

        /** A new image in the reader, and its listener told, as the camera's buffer queue does. */
        static void deliver(ImageReader reader, Bitmap picture) {
            // After the reader is closed its flag is false and frames are dropped.
            if (!(Boolean) ReflectionHelpers.getField(reader, "mIsReaderValid")) return;
            HostImageReader shadow = Shadow.extract(reader);
            shadow.latest.set(new YuvPicture(picture));
            // Does what the native buffer queue would, so the reader's OnImageAvailableListener
            // hears of the new image.
            ReflectionHelpers.callStaticMethod(ImageReader.class, "postEventFromNative",
                    ClassParameter.from(Object.class, new WeakReference<>(reader)));
        }
    }

    /** A YUV_420_888 image of a picture: full-size Y, then U and V at half size each way. */
    static class YuvPicture extends Image {
        final int width, height;
        /**
         * The timestamp is fixed when the image is made, from System.nanoTime.
         */
        final long time = System.nanoTime();
        final Plane[] planes;

        YuvPicture(Bitmap picture) {
            width = picture.getWidth();
            height = picture.getHeight();
            // picture() returns cached bitmaps, so the same Bitmap comes back each time and the
            // colour conversion runs once per file and size.
            byte[][] yuv = planes_of.computeIfAbsent(picture, YuvPicture::yuv);
            // Strides for 640x480: Y is 640 per row (307200 bytes), and U and V are 320 per row
            // (76800 bytes each).
            planes = new Plane[]{plane(yuv[0], width), plane(yuv[1], width / 2), plane(yuv[2], width / 2)};
            // Marks the image valid for the Image base class until close().
            mIsImageValid = true;
        }

        static final Map<Bitmap, byte[][]> planes_of = new ConcurrentHashMap<>();

        /** The picture's Y, U and V planes (BT.601), chroma taken at each even row and column. */
        static byte[][] yuv(Bitmap picture) {
            int width = picture.getWidth(), height = picture.getHeight();
            int[] argb = new int[width * height];
            picture.getPixels(argb, 0, width, 0, 0, width, height);
            // The chroma planes hold a quarter of the pixels each, which assumes an even width and
            // height.
            byte[] y = new byte[width * height], u = new byte[width * height / 4], v = new byte[width * height / 4];
            for (int row = 0; row < height; row++)
                for (int col = 0; col < width; col++) {
                    int c = argb[row * width + col], r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
                    // White (255, 255, 255) gives (220·255 + 128) >> 8 = 219, plus 16 = 235; black
                    // gives 16.
                    y[row * width + col] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                    if (row % 2 == 0 && col % 2 == 0) {
                        // For row 4, column 6 in a 640-wide picture, i = 2·320 + 3 = 643.
                        int i = row / 2 * (width / 2) + col / 2;
                        // For grey pixels the weights cancel, so U and V come out at 128.
                        u[i] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                        v[i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    }
                }
            return new byte[][]{y, u, v};
        }

        static Plane plane(byte[] bytes, int rowStride) {
            // The buffer wraps the cached array, so images made from the same bitmap share their
            // bytes.
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            return new Plane() {
                @Override public int getRowStride() { return rowStride; }
                // Each plane is packed with one byte per pixel, with no interleaving.
                @Override public int getPixelStride() { return 1; }
                @Override public ByteBuffer getBuffer() { return buffer; }
            };
        }

        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return time; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public Plane[] getPlanes() { return planes; }
        /**
         * Closing only marks the image invalid; the cached plane bytes stay for later frames.
         */
        @Override public void close() { mIsImageValid = false; }
    }
}
