/*
 * Static one-line wrappers that pass straight through to Android framework constructors and
 * methods and hold no state; Utils calls setOutConfig only after checking SDK_INT against O.
 */
package za.za.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFocusRequest;
import android.media.MediaMuxer;

import java.io.FileDescriptor;
import java.io.IOException;

final public class ApiHelper {
    public static void doNothing() {
    }


    /**
     * Passes the foreground service type on to the service's own startForeground, together with
     * the id and notification.
     */
    public static void startForeground(Service_Background context, int id, Notification notification, int type) {
        context.startForeground(id, notification, type);
    }
    public static void setOutConfig( BitmapFactory.Options ops, Bitmap.Config config) {
       ops.outConfig=config;
    }
    public static NotificationChannel createNotificationChannel(String c, CharSequence name, int importance){
        return new NotificationChannel(c, name, importance);
    }
    public static AudioFocusRequest.Builder createAudioFocusRequestBuilder( int audio_focusGain){
        return new AudioFocusRequest.Builder(audio_focusGain);
    }

    /**
     * An IOException from the MediaMuxer constructor is not caught here and reaches the caller.
     */
    public static MediaMuxer createMediaMuxer(FileDescriptor fd , int muxer_output_format) throws IOException{
        return new MediaMuxer(fd,muxer_output_format);
    }

}
