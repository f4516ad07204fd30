package tech.lanvovel.cam.audio;

import java.io.InputStream;

/**
 * Source of recorded audio together with its format. AUDIO_ENCODING_AAC is the only encoding
 * constant defined here.
 */
public interface AudioStreamProvider {

    public final static int AUDIO_ENCODING_AAC = 1;

    public int getAudioEncoding();
    /**
     * @return an input stream containing the recorded audio content
     */

    public InputStream getAudioInputStream() ;

    public int getSampleRate();

    public int getChannelCount();
}
