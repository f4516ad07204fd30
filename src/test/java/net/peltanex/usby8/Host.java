package net.peltanex.usby8;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part under Robolectric, as a phone gives it: the permissions a user grants, a USB
 * host with one USB video-class camera attached (and allowed), the phone's cameras (HostCamera),
 * an H.264 and an AAC encoder, audio devices with their own ids and a USB audio input whose sound
 * comes from a WAV file, TextureView surfaces shown as a window shows them, a window drawn while
 * its views animate, the services the app starts, finished activities taken down, its media
 * (HostMedia), shared storage (HostStorage) and the free space of this machine's disk.
 * Its shadows are listed in robolectric.properties.
 */
public class Host {
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS};
    public static UsbDevice camera;

    /** frames: a JPEG file or folder for the USB camera (null: none attached); wav: its microphone's sound. */
    public static void devices(String frames, String wav) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true); // display frames come with the clock, as a display's do
        shadowOf(app).grantPermissions(PERMISSIONS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        if (frames != null) {
            System.setProperty("uvc.frames", frames);
            camera = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x046d, 0x0825, 239, 2, 1, "Host", "USB Camera", "1.0",
                    new UsbConfiguration[0], "0001", false, true, false, false, true).build(new IUsbSerialReader.Stub() {
                        @Override public String getSerial(String packageName) { return "0001"; }
                    });
            shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(camera, true);
        }
        codec("video/avc", MediaFormat.createVideoFormat("video/avc", 1920, 1080), 1920 * 1080 * 3 / 2);
        codec("audio/mp4a-latm", MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2), 64 * 1024);
        AudioManager am = app.getSystemService(AudioManager.class);
        shadowOf(am).setInputDevices(List.of(audioDevice(AudioDeviceInfo.TYPE_BUILTIN_MIC, true), audioDevice(AudioDeviceInfo.TYPE_USB_DEVICE, true)));
        shadowOf(am).setOutputDevices(List.of(audioDevice(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, false)));
        Wav sound = wav == null ? null : new Wav(java.nio.file.Files.readAllBytes(new File(wav).toPath()));
        Map<android.media.AudioRecord, ShadowAudioRecord.AudioRecordSource> heard = new ConcurrentHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> heard.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() { // asked at each read
            double at; // the place in the WAV's frames, kept from read to read; silence without a file
            final int channels = r.getChannelCount(), rate = r.getSampleRate();

            @Override public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                for (int i = 0; i + 1 < len; i += 2) {
                    int channel = i / 2 % channels, sample = sound == null ? 0 : sound.sample(at, channel);
                    b[off + i] = (byte) sample;
                    b[off + i + 1] = (byte) (sample >> 8);
                    if (channel == channels - 1 && sound != null) at = (at + (double) sound.rate / rate) % sound.frames;
                }
                try { Thread.sleep(len * 1000L / (rate * channels * 2)); } catch (InterruptedException e) { return 0; } // as fast as it is spoken
                return len;
            }
        }));
        HostCamera.cameras();
        HostStorage.storage();
        File disk = new File("/"); // the phone's storage has the free space of this machine's disk
        org.robolectric.shadows.ShadowStatFs.registerStats("/", (int) (disk.getTotalSpace() / 4096), (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(HostMedia::mediaInfo);
    }

    /** A 16-bit PCM WAV file: its rate, channels and samples, played over and over. */
    static class Wav {
        final int rate, channels, frames;
        final java.nio.ShortBuffer samples;

        Wav(byte[] file) {
            java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(file).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            int r = 0, c = 0, data = file.length, size = 0;
            for (int at = 12; at + 8 <= file.length; at += 8 + (b.getInt(at + 4) + 1) / 2 * 2) { // the RIFF chunks
                String id = new String(file, at, 4, java.nio.charset.StandardCharsets.US_ASCII);
                if (id.equals("fmt ")) { c = b.getShort(at + 10); r = b.getInt(at + 12); }
                if (id.equals("data")) { data = at + 8; size = Math.min(b.getInt(at + 4), file.length - data); break; }
            }
            if (r <= 0 || c <= 0) throw new IllegalArgumentException("not a 16-bit PCM WAV file");
            rate = r;
            channels = c;
            samples = java.nio.ByteBuffer.wrap(file, data, size).slice().order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            frames = Math.max(1, samples.limit() / c);
        }

        /** The sound of that channel at that place, between two recorded samples; a mono file in every channel. */
        int sample(double at, int channel) {
            int i = (int) at, c = Math.min(channel, channels - 1);
            if (samples.limit() < channels) return 0;
            int a = samples.get(i * channels + c), b = samples.get((i + 1) % frames * channels + c);
            return (int) Math.round(a + (b - a) * (at - i));
        }
    }

    /** The user plugs the USB camera in (allowed) or pulls it out; the system says so to the apps. */
    public static void plug(boolean in) {
        Application app = RuntimeEnvironment.getApplication();
        if (in) shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(camera, true);
        else shadowOf(app.getSystemService(UsbManager.class)).removeUsbDevice(camera);
        app.sendBroadcast(new android.content.Intent(in ? UsbManager.ACTION_USB_DEVICE_ATTACHED : UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, camera));
    }

    static final java.util.concurrent.atomic.AtomicInteger deviceIds = new java.util.concurrent.atomic.AtomicInteger();

    /** An audio device of that type, an input (source) or an output (sink) as a phone reports it. */
    static AudioDeviceInfo audioDevice(int type, boolean input) {
        AudioDeviceInfo d = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        Object port = org.robolectric.util.ReflectionHelpers.getField(d, "mPort");
        org.robolectric.util.ReflectionHelpers.setField(port, "mHandle", org.robolectric.util.ReflectionHelpers.callConstructor( // its own id
                org.robolectric.util.ReflectionHelpers.loadClass(Host.class.getClassLoader(), "android.media.AudioHandle"), ClassParameter.from(int.class, deviceIds.incrementAndGet())));
        org.robolectric.util.ReflectionHelpers.setField(port, "mRole", input ? android.media.AudioPort.ROLE_SOURCE : android.media.AudioPort.ROLE_SINK);
        org.robolectric.util.ReflectionHelpers.setField(port, "mType", input
                ? AudioDeviceInfo.convertDeviceTypeToInternalInputDevice(type) : AudioDeviceInfo.convertDeviceTypeToInternalDevice(type));
        return d;
    }

    /** n JPEG pictures of a grey or coloured gradient, a white block moving across them in steps. */
    public static String frames(File dir, int n, boolean grey) throws Exception {
        dir.mkdirs();
        for (int i = 0; i < n; i++) {
            Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            for (int x = 0; x < 320; x++) {
                android.graphics.Paint p = new android.graphics.Paint();
                int v = x * 255 / 319;
                p.setColor(grey ? android.graphics.Color.rgb(v, v, v) : android.graphics.Color.rgb(v, 80, 255 - v));
                c.drawRect(x, 0, x + 1, 240, p);
            }
            android.graphics.Paint white = new android.graphics.Paint();
            white.setColor(android.graphics.Color.WHITE);
            c.drawRect(20 + i * 200 / n, 80, 80 + i * 200 / n, 160, white);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(dir, "frame" + i + ".jpg"))) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return dir.getPath();
    }

    /** Files below dir (recursively) whose names end with ext. */
    public static List<File> files(File dir, String ext) {
        List<File> out = new ArrayList<>();
        File[] list = dir.listFiles();
        if (list != null) for (File f : list) if (f.isDirectory()) out.addAll(files(f, ext)); else if (f.getName().endsWith(ext)) out.add(f);
        return out;
    }

    static org.robolectric.android.controller.ActivityController<?> launched;

    /** Launches the manifest's launcher activity, as the phone's launcher does. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.content.Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        launched = org.robolectric.Robolectric.buildActivity(launcher, intent).setup();
        return (Activity) launched.get();
    }

    /** The user leaves the app: it is paused, stopped and destroyed, and its camera threads end. */
    public static void finish() throws InterruptedException {
        if (launched == null) return;
        launched.pause().stop().destroy();
        launched = null;
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** An encoder of that type in the codec list; it hands its input on as its output. */
    static void codec(String mime, MediaFormat format, int size) {
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(true);
        if (mime.startsWith("video/")) caps.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar});
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host." + mime).setIsEncoder(true)
                .setCapabilities(caps.build()).build());
        ShadowMediaCodec.CodecConfig config = new ShadowMediaCodec.CodecConfig(size, size, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder(mime, config); // the same encoder, made by its type or by its name
        ShadowMediaCodec.addEncoder("host." + mime, config);
    }

    /** Runs the main looper for ms milliseconds of real time, giving new TextureViews their surface. */
    public static void run(Activity activity, long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            boolean animating = false;
            for (View v : views(activity.getWindow().getDecorView())) {
                if (v instanceof TextureView) expose((TextureView) v);
                animating |= v.getAnimation() != null;
            }
            if (animating) screenshot(activity); // a window draws while its views animate
            services();
            HostStorage.pick(activity);
            if (launched != null && launched.get().isFinishing()) { // a finished activity is taken down
                launched.pause().stop().destroy();
                launched = null;
            }
        }
    }

    public static final Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.LinkedHashMap<>();
    static final Map<String, Integer> starts = new java.util.HashMap<>();

    /** Starts the services that the app asks for and ends the stopped ones, as Android does; the running ones are listed. */
    @SuppressWarnings("unchecked")
    static void services() {
        Application app = RuntimeEnvironment.getApplication();
        for (android.content.Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            if (!services.containsKey(name)) try {
                services.put(name, org.robolectric.Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), i).create());
                starts.put(name, 0);
            } catch (ClassNotFoundException e) { continue; }
            starts.merge(name, 1, Integer::sum);
            services.get(name).withIntent(i).startCommand(0, starts.get(name));
        }
        List<String> ended = new ArrayList<>();
        for (android.content.Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) ended.add(i.getComponent().getClassName());
        for (String name : services.keySet()) if (shadowOf(services.get(name).get()).isStoppedBySelf()) ended.add(name);
        for (String name : ended) if (services.containsKey(name)) services.remove(name).destroy();
        List<android.app.ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
            info.service = new android.content.ComponentName(app, name);
            info.started = true;
            running.add(info);
        }
        shadowOf(app.getSystemService(android.app.ActivityManager.class)).setServices(running);
    }

    /** Runs the app until the condition holds (for at most ms), as a user waits for the screen. */
    public static void runUntil(Activity activity, long ms, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 100) run(activity, 100);
    }

    static void expose(TextureView v) {
        if (v.getSurfaceTexture() != null || v.getWidth() == 0 || !v.isShown() || v.getSurfaceTextureListener() == null) return;
        SurfaceTexture st = new SurfaceTexture(0);
        st.setDefaultBufferSize(v.getWidth(), v.getHeight());
        HostSurface.sizes.put(st, new int[]{v.getWidth(), v.getHeight()});
        v.setSurfaceTexture(st);
        v.getSurfaceTextureListener().onSurfaceTextureAvailable(st, v.getWidth(), v.getHeight());
    }

    public static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++)
            if (all.get(i) instanceof ViewGroup)
                for (int j = 0; j < ((ViewGroup) all.get(i)).getChildCount(); j++) all.add(((ViewGroup) all.get(i)).getChildAt(j));
        return all;
    }

    /** The texts shown on the activity's screen. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View v : views(root))
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        return out;
    }

    /** The window as a phone shows it at this moment: the views, each TextureView with its last posted frame. */
    public static Bitmap screenshot(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", android.os.SystemClock.uptimeMillis());
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        return shot;
    }

    /** A TextureView draws what was last posted to its SurfaceTexture, scaled to the view, as the window's compositor does. */
    @Implements(TextureView.class)
    public static class HostTextureView extends org.robolectric.shadows.ShadowView {
        @RealObject TextureView real;

        /** A window's compositor lays the texture over what is behind it, so an empty one hides nothing. */
        @Implementation
        protected boolean isOpaque() { return false; }

        @Implementation
        protected void draw(Canvas canvas) {
            Bitmap frame = real.getSurfaceTexture() == null ? null : HostSurface.front.get(real.getSurfaceTexture());
            if (frame == null) return;
            canvas.save();
            canvas.concat(real.getTransform(null)); // the buffer fills the view, then the view's transform applies
            synchronized (frame) { canvas.drawBitmap(frame, null, new Rect(0, 0, real.getWidth(), real.getHeight()), null); }
            canvas.restore();
        }
    }

    /** A window's Surface on a SurfaceTexture: what is drawn and posted is what the window shows. */
    @Implements(Surface.class)
    public static class HostSurface extends ShadowNativeSurface {
        static final Map<SurfaceTexture, int[]> sizes = new ConcurrentHashMap<>();
        static final Map<SurfaceTexture, Bitmap> front = new ConcurrentHashMap<>();
        @RealObject Surface real;
        SurfaceTexture texture;
        Bitmap back;

        @Implementation
        protected void __constructor__(SurfaceTexture st) {
            texture = st;
            Shadow.invokeConstructor(Surface.class, real, ClassParameter.from(SurfaceTexture.class, st));
        }

        @Implementation
        protected boolean isValid() {
            return texture != null && sizes.containsKey(texture) || (Boolean) Shadow.directlyOn(real, Surface.class, "isValid");
        }

        @Implementation
        protected Canvas lockCanvas(Rect dirty) {
            int[] size = texture == null ? null : sizes.get(texture);
            if (size == null) return reflectLock(dirty);
            if (back == null) back = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
            return new Canvas(back);
        }

        Canvas reflectLock(Rect dirty) {
            return Shadow.directlyOn(real, Surface.class, "lockCanvas", ClassParameter.from(Rect.class, dirty));
        }

        @Implementation
        protected void unlockCanvasAndPost(Canvas canvas) {
            if (back == null) { super.unlockCanvasAndPost(canvas); return; }
            Bitmap shown = front.computeIfAbsent(texture, t -> Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888));
            synchronized (shown) { new Canvas(shown).drawBitmap(back, 0, 0, null); }
        }
    }
}
