/*
 * Feeds chunks of 16-bit PCM into an AAC-LC MediaCodec encoder and stamps each input buffer with a
 * time derived from the number of sample frames fed so far. The base class's drain thread moves
 * the encoded output to the muxer. prepare must run first, and feeding stops once capturing ends
 * or the end of the stream has been queued.
 */
package net.zenlalix.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

import tech.lanvovel.cam.audio.Helpers;

/** AAC audio track of a recording: 16-bit PCM in, MediaCodec, out to the shared MuxerWrapper. */
public class Media_AudioEncoder extends Media_Encoder {
	private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;

	private final int mSampleRate, mChannelCount, mChannelMask, mBitRate, mSamplesPerFrame;
	private long mStartUs = -1, mSamplesFed;

	public Media_AudioEncoder(int sampleRate, int channelCount, int channelMask, int bitRate, int samplesPerFrame,
							  MuxerWrapper muxer, MediaEncoderListener listener) {
		super(muxer, listener);
		mSampleRate = sampleRate;
		// Clamped to at least one so the frame count at the feeding step never divides by zero.
		mChannelCount = channelCount < 1 ? 1 : channelCount;
		mChannelMask = channelMask;
		mBitRate = bitRate;
		mSamplesPerFrame = samplesPerFrame;
	}

	@Override
	protected void prepare() throws IOException {
		mTrackIndex = -1;
		mIsEOS = mMuxerStarted = false;
		MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, mSampleRate, mChannelCount);
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_CHANNEL_MASK, mChannelMask);
		format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
		// Room for one frame of 16-bit samples: for example, 1024 samples give 2048 bytes.
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, Math.max(mSamplesPerFrame, 1024) * 2);
		MediaCodec codec = MediaCodec.createEncoderByType(MIME_TYPE);
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		codec.start();
		// Published under mCodecSync only after start, so my_encode and drain never see an
		// unstarted codec.
		synchronized (mCodecSync) {
			mMediaCodec = codec;
		}
		if (mListener != null) mListener.onPrepared(this);
	}

	/** Feeds length bytes of 16-bit PCM; dropped while the codec is not there or is stopping. */
	public void my_encode(int length, byte[] pcm16) {
		if (length <= 0 || pcm16 == null) return;
		synchronized (mCodecSync) {
			if (mMediaCodec == null || !mIsCapturing || mIsEOS) return;
			if (mStartUs < 0) mStartUs = System.nanoTime() / 1000L;
			for (int off = 0; off < length; ) {
				int index = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
				// If no input buffer frees up within TIMEOUT_USEC, the rest of this chunk is
				// dropped.
				if (index < 0) break;
				ByteBuffer in = mMediaCodec.getInputBuffer(index);
				in.clear();
				int n = Math.min(in.remaining(), length - off);
				in.put(pcm16, off, n);
				// The time comes from the number of frames fed, not from the clock: at 48000 Hz
				// mono, a 1024-byte chunk adds 512 frames and moves the next stamp on by 10666 µs.
				long pts = mStartUs + mSamplesFed * 1000000L / mSampleRate;
				mMediaCodec.queueInputBuffer(index, 0, n, pts, 0);
				mSamplesFed += n / (2 * mChannelCount);
				off += n;
			}
		}
		// Called after the codec lock is released, to wake the drain thread.
		frameAvailableSoon(0);
	}

	/** AudioRecord's minimum for this format, at least four frames, in whole frames. */
	public static int get_buffer_size(int sampleRate, int channelMask, int samplesPerFrame) {
		int min = AudioRecord.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
		int frame = Math.max(samplesPerFrame, 1);
		int size = Math.max(min, frame * 4);
		// Rounds up to a multiple of samplesPerFrame: a minimum of 5000 with 1024 gives 5120.
		return (size + frame - 1) / frame * frame;
	}

	public static int compute_SAMPLES_PER_FRAME(int sampleRate, int channels) {
		return Helpers.TEncoderParams.compute_SAMPLES_PER_FRAME(sampleRate, channels);
	}
}
