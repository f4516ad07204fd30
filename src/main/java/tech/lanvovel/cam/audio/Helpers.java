/*
 * Utility code for audio capture setup. getPipedAudioStreams returns a connected pipe pair whose
 * internal buffer holds one second of audio. TEncoderParams derives the encoder's sample rate,
 * channel mask and frame size from NativeAudioEngine.
 */
package tech.lanvovel.cam.audio;

import android.media.AudioFormat;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import net.zenlalix.encoder.Logs;
import net.zenlalix.encoder.Media_AudioEncoder;

public class Helpers {
    public static Pair<OutputStream, InputStream> getPipedAudioStreams(int bytesPerSecond) throws IOException {
        // The pipe's buffer size is the given bytes per second.
        final PipedInputStream inputPipeStream = new PipedInputStream(bytesPerSecond);
        Logs.save( 2 );
        Logs.save(-2 );
        final PipedOutputStream outputPipeStream = new PipedOutputStream(inputPipeStream);
        // The first element is the writing end and the second is the reading end.
        return new Pair<OutputStream, InputStream>(outputPipeStream, inputPipeStream);
    }



    public static class TEncoderParams {
        public int  CHANNEL_IN_MONO ;
        public int  SAMPLE_RATE    ;
        public int  SAMPLES_PER_FRAME ;
        public int cn_channels;
        public int audio_buffer_size ;
        public TEncoderParams( int n_res  , int cn_channels  ) {
            // When nothing is recording, the constructor returns early and every field stays 0.
            if (StartStopAudio.med == null ) return;
            if ( StartStopAudio.med.isRecording() == false ) return;
            audio_buffer_size = 8192;
            int SAMPLE_RATE  = NativeAudioEngine.getSampleRate();
            // A negative channel count means that the engine's channel count is used.
            if ( cn_channels < 0 ) cn_channels = NativeAudioEngine.getChannelCount();
            this.cn_channels = cn_channels;
            this.SAMPLE_RATE = SAMPLE_RATE;
            // The field named CHANNEL_IN_MONO holds the stereo mask for any channel count other
            // than 1.
            if ( cn_channels == 1 )  CHANNEL_IN_MONO = AudioFormat.CHANNEL_IN_MONO;
            else                     CHANNEL_IN_MONO = AudioFormat.CHANNEL_IN_STEREO;
            SAMPLES_PER_FRAME = Media_AudioEncoder.compute_SAMPLES_PER_FRAME(SAMPLE_RATE, cn_channels );
        }

        /**
         * Picks the power of two from 1024 to 16384 nearest to sample_rate*channels/25; 44100 Hz
         * stereo gives 3528, whose nearest value is 4096 (distance 568). On a tie the smaller
         * value wins, because the comparison is strict.
         */
        public static int compute_SAMPLES_PER_FRAME( int sample_rate , int chanels ) {
            int e;
            int v1 = sample_rate * chanels / 25;
            int[]  v2 = new  int[5];
            v2[0] = 1024;
            v2[1] = 2048;
            v2[2] = 4096;
            v2[3] = 8192;
            v2[4] = 16384;
            int mn = 0, mn_index = 0;
            for( e = 0; e<5 ; e++){
                int d = Math.abs(v2[e] - v1) ;
                if ( (e == 0) || (d < mn )) {
                    mn = d;
                    mn_index = e;
                }
            }
            return v2[mn_index];
        }
    }

}
