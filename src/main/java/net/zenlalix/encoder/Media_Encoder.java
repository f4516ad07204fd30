package net.zenlalix.encoder;

import android.media.MediaCodec;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Base of the video and audio encoders that share one MuxerWrapper. Each drains its MediaCodec on
 * its own thread from startRecording on: the first output format adds its track and starts the
 * muxer, samples are written while the muxer runs, and stopRecording ends the stream, releases
 * the codec, calls onStopped and stops the muxer.
 */
public abstract class Media_Encoder implements Runnable {
	protected static final int TIMEOUT_USEC = 10000;

	public interface MediaEncoderListener {
		void onPrepared(Media_Encoder encoder);
		void onStopped(Media_Encoder encoder);
	}

	protected final Object mSync = new Object();      // requests to the drain thread
	protected final Object mCodecSync = new Object(); // the codec between feeding, draining and release
	protected final MuxerWrapper mMuxer;
	protected MediaEncoderListener mListener;
	protected MediaCodec mMediaCodec;
	protected int mTrackIndex = -1;
	protected boolean mIsEOS;
	protected boolean mMuxerStarted;
	protected volatile boolean mIsCapturing;
	protected boolean mRequestStop;
	private int mRequestDrain;
	private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

	public Media_Encoder(final MuxerWrapper muxer, final MediaEncoderListener listener) {
		mMuxer = muxer;
		mListener = listener;
		muxer.addEncoder(this);
	}

	protected abstract void prepare() throws IOException;

	void startRecording() {
		synchronized (mSync) {
			if (mIsCapturing) return;
			mIsCapturing = true;
			mRequestStop = false;
		}
		new Thread(this, getClass().getSimpleName()).start();
	}

	void stopRecording() {
		synchronized (mSync) {
			if (!mIsCapturing) {
				release(); // never started: nothing to drain
				return;
			}
			mRequestStop = true;
			mSync.notifyAll();
		}
	}

	/** Tells the drain thread that output may be waiting; false once stopping. */
	public boolean frameAvailableSoon(int cause) {
		synchronized (mSync) {
			if (!mIsCapturing || mRequestStop) return false;
			mRequestDrain++;
			mSync.notifyAll();
		}
		return true;
	}

	@Override
	public void run() {
		try {
			for (;;) {
				boolean stop;
				synchronized (mSync) {
					while (!mRequestStop && mRequestDrain == 0) mSync.wait();
					stop = mRequestStop;
					mRequestDrain = 0;
				}
				if (stop) {
					signalEndOfInputStream();
					drain();
					break;
				}
				drain();
			}
		} catch (InterruptedException e) {
		}
		release();
		synchronized (mSync) {
			mIsCapturing = false;
		}
	}

	/** An empty input buffer flagged as the end of the stream; the drain waits for it to come out. */
	protected void signalEndOfInputStream() {
		synchronized (mCodecSync) {
			if (mMediaCodec == null) return;
			int index = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
			if (index < 0) return;
			mMediaCodec.queueInputBuffer(index, 0, 0, System.nanoTime() / 1000L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			mIsEOS = true;
		}
	}

	protected void drain() {
		int idle = 0;
		while (idle < (mIsEOS ? 100 : 3)) {
			int status;
			ByteBuffer encoded = null;
			synchronized (mCodecSync) {
				if (mMediaCodec == null) return;
				status = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
				if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					if (mMuxerStarted) return;
					mTrackIndex = mMuxer.addTrack(mMediaCodec.getOutputFormat());
					mMuxerStarted = true;
				} else if (status >= 0) {
					encoded = mMediaCodec.getOutputBuffer(status);
				}
			}
			if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
				idle++;
			} else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				if (!mMuxer.start()) waitMuxerStarted();
			} else if (status >= 0) {
				idle = 0;
				if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) mBufferInfo.size = 0;
				if (mBufferInfo.size != 0 && mMuxerStarted && mMuxer.isStarted() && encoded != null) {
					encoded.position(mBufferInfo.offset).limit(mBufferInfo.offset + mBufferInfo.size);
					mMuxer.writeSampleData(mTrackIndex, encoded, mBufferInfo);
				}
				synchronized (mCodecSync) {
					if (mMediaCodec != null) mMediaCodec.releaseOutputBuffer(status, false);
				}
				if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
			}
		}
	}

	/** The other encoders start the muxer once they have their tracks too. */
	private void waitMuxerStarted() {
		synchronized (mMuxer) {
			try {
				while (!mMuxer.isStarted()) {
					synchronized (mSync) {
						if (mRequestStop) return;
					}
					mMuxer.wait(100);
				}
			} catch (InterruptedException e) {
			}
		}
	}

	protected void release() {
		synchronized (mCodecSync) {
			if (mMediaCodec != null) {
				try {
					mMediaCodec.stop();
				} catch (Exception e) {
				}
				mMediaCodec.release();
				mMediaCodec = null;
			}
		}
		if (mListener != null) mListener.onStopped(this);
		if (mMuxerStarted) {
			mMuxerStarted = false;
			mMuxer.stop();
		}
	}
}
