/*
 * start opens an AudioRecord on the microphone source, routes it to the device with
 * recordingDeviceId and, unless playbackDeviceId is negative, opens an AudioTrack on the playback
 * device. It then creates a pipe and starts a pump thread. pump copies each chunk it reads to the
 * track and into the pipe's output, and the consumer reads the pipe's input. stop clears the
 * thread field, which ends the pump, and releases the recorder, the track and the pipe's output.
 * Rate and channel count are read from NativeAudioEngine on each call.
 */
package tech.lanvovel.cam.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Pair;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records 16-bit PCM from the chosen input device with AudioRecord at the engine's rate and
 * channel count, plays it to the chosen output device when one is given (live listening; 0 is the
 * default output, -1 none) and hands the recorded bytes to getAudioInputStream().
 */
public class AudioRecordStreamProvider implements AudioStreamProvider {
    final int recordingDeviceId, playbackDeviceId, bufferSize;
    final boolean exclusive;
    AudioRecord record;
    AudioTrack track;
    OutputStream pipeOut;
    InputStream pipeIn;
    /**
     * Volatile: pump runs only while this field still points to its own thread, so setting it to
     * null ends the pump.
     */
    volatile Thread thread;

    public AudioRecordStreamProvider(int recordingDeviceId, int playbackDeviceId, boolean exclusive, int bufferSize) {
        this.recordingDeviceId = recordingDeviceId;
        this.playbackDeviceId = playbackDeviceId;
        this.exclusive = exclusive;
        this.bufferSize = bufferSize;
    }

    public boolean start() {
        try {
            Context context = StartStopAudio.med.mContext;
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int mask = getChannelCount() == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
            // Never below AudioRecord's minimum for the format, so a small bufferSize still gives
            // a working recorder; pump's read buffer still uses bufferSize.
            int size = Math.max(bufferSize, AudioRecord.getMinBufferSize(getSampleRate(), mask, AudioFormat.ENCODING_PCM_16BIT));
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, getSampleRate(), mask, AudioFormat.ENCODING_PCM_16BIT, size);
            // stop always returns true, so this releases whatever exists and returns false.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) return stop() && false;
            // find returns null when no device has the id, and a null preferred device leaves the
            // routing to the system.
            record.setPreferredDevice(find(am, AudioManager.GET_DEVICES_INPUTS, recordingDeviceId));
            if (playbackDeviceId >= 0) {
                int out = getChannelCount() == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                track = new AudioTrack.Builder()
                        .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                        .setAudioFormat(new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .setSampleRate(getSampleRate()).setChannelMask(out).build())
                        .setBufferSizeInBytes(size).build();
                // No device has id 0, so find gives null and the track plays on the default
                // output.
                track.setPreferredDevice(find(am, AudioManager.GET_DEVICES_OUTPUTS, playbackDeviceId));
                track.play();
            }
            // Passes the byte count of one second of audio: 48000 Hz mono gives 48000 × 1 × 2 =
            // 96000.
            Pair<OutputStream, InputStream> pipes = Helpers.getPipedAudioStreams(getSampleRate() * getChannelCount() * 2);
            pipeOut = pipes.first;
            pipeIn = pipes.second;
            record.startRecording();
            // If recording did not start, everything opened so far is released and start returns
            // false.
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) return stop() && false;
            thread = new Thread(this::pump, "AudioRecordStream");
            thread.start();
            return true;
        } catch (Exception e) {
            stop();
            return false;
        }
    }

    static AudioDeviceInfo find(AudioManager am, int direction, int id) {
        for (AudioDeviceInfo d : am.getDevices(direction)) if (d.getId() == id) return d;
        return null;
    }

    void pump() {
        byte[] buf = new byte[bufferSize];
        try {
            while (thread == Thread.currentThread()) {
                int n = record.read(buf, 0, buf.length);
                // A zero or an error code from read waits 10 ms and tries again instead of
                // writing.
                if (n <= 0) { Thread.sleep(10); continue; }
                if (track != null) track.write(buf, 0, n);
                pipeOut.write(buf, 0, n);
            }
        } catch (Exception e) { // the reader closed the stream, or stop() released the recorder
        }
    }

    public boolean stop() {
        // Cleared first so that the pump loop ends at its next check.
        thread = null;
        try {
            if (record != null) { record.stop(); record.release(); }
            if (track != null) { track.stop(); track.release(); }
            if (pipeOut != null) pipeOut.close();
        } catch (Exception e) {
        }
        record = null;
        track = null;
        return true;
    }

    @Override
    public int getAudioEncoding() { return AudioFormat.ENCODING_PCM_16BIT; }

    @Override
    public InputStream getAudioInputStream() { return pipeIn; }

    @Override
    public int getSampleRate() { return NativeAudioEngine.getSampleRate(); }

    @Override
    public int getChannelCount() { return NativeAudioEngine.getChannelCount(); }
}
