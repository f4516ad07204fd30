/*
 * Wraps one MediaMuxer writing an MPEG-4 file to a descriptor or a path and coordinates at most
 * one video and one audio Media_Encoder. addEncoder registers them, and prepare, startRecording
 * and stopRecording pass each call to both. start, addTrack, writeSampleData and stop are
 * package-private entry points for the encoders. The muxer starts only once the start count
 * reaches the number of registered encoders, tracks can be added only before that, and samples go
 * through only while the count is positive. The stop that brings the count to zero stops and
 * releases the muxer; start_prepare is a static progress marker feeding Logs.save.
 */
package net.zenlalix.encoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MuxerWrapper {
	public static int start_prepare = 1;

	private final MediaMuxer mMediaMuxer;

	private int mEncoderCount;
	/**
	 * Start calls minus stop calls, compared against mEncoderCount in start and stop.
	 */
	int mStatredCount = 0;
	private boolean mIsStarted;
	private Media_Encoder mVideoEncoder, mAudioEncoder;

	/**
	 * Constructor
	 * @param context
	 * @throws IOException
	 */
	public MuxerWrapper(Context context, FileDescriptor fd) throws IOException {

		//***************
		Logs.save(start_prepare);
		//***************

		mMediaMuxer = new MediaMuxer(fd, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		mEncoderCount = mStatredCount = 0;
		mIsStarted = false;

		//***************
		Logs.save(start_prepare-1);
		//***************


	}

	public MuxerWrapper(final String output_mpath, Context context) throws IOException {
		//***************
		Logs.save(start_prepare);
		//***************

		mMediaMuxer = new MediaMuxer(output_mpath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		mIsStarted = false;
		mEncoderCount = mStatredCount = 0;

		//***************
		Logs.save(start_prepare-1);
		//***************


	}

	//--------------------==
	public void prepare() throws IOException {
		// Video is prepared before audio; an IOException from video leaves audio unprepared and
		// start_prepare not reset to 0.
		start_prepare = 2;
		//***************
		Logs.save(start_prepare);
		//***************

		if (mVideoEncoder != null) {
			//***************
			Logs.save(-start_prepare+1);
			//***************
			mVideoEncoder.prepare();
		}

		if (mAudioEncoder != null) {
			//***************
			Logs.save(-start_prepare+1);
			//***************
			mAudioEncoder.prepare();
		}
		start_prepare = 0;
	}

	public void startRecording() {
		start_prepare = 2;
		//***************
		Logs.save(start_prepare);
		//***************

		try {
		if (mVideoEncoder != null)
		{
			//***************
			Logs.save(-start_prepare+1);
			//***************
			mVideoEncoder.startRecording();
		}
		} catch (Exception e) {
			start_prepare=-1;
		}

		try {
		if (mAudioEncoder != null)
		{
			//***************
			Logs.save(-start_prepare+1);
			//***************
			mAudioEncoder.startRecording();
		}
		} catch (Exception e){
			start_prepare=-1;
		}
		start_prepare = 0;
	}

	public void stopRecording() {

		start_prepare = 3;
		try {
		if (mVideoEncoder != null)
		{
			//***************
			Logs.save(-start_prepare+1);
			//***************
			mVideoEncoder.stopRecording();
		}
		} catch (Exception e){
			start_prepare=-1;
		}

		try {
		if (mAudioEncoder != null)
		{
			//***************
			Logs.save(-start_prepare+1);
			//***************
			mAudioEncoder.stopRecording();
		}
		} catch (Exception e){
			start_prepare=-1;
		}

		// Encoders are dropped but mEncoderCount keeps its value, so stop still compares against
		// the number registered, and encoders of either type can be added again.
		mAudioEncoder = null;
		mVideoEncoder = null;
		//***************
		Logs.save(-start_prepare+1);
		//***************
		start_prepare = 0;

	}

	/**
	 * Synchronized so it sees mIsStarted as last written by start or stop.
	 */
	public synchronized boolean isStarted() {

		start_prepare = 2;
		//***************
		Logs.save(-start_prepare+1);
		//***************
		return mIsStarted;
	}

//**********************************************************************
//
	private String currentTimestamp() {
		return "" + System.currentTimeMillis();
	}

	//**********************************************************************
	//*****************
	/**
	 * assign encoder to this class.
	 * @param encoder instance of Media_VideoBuf_Encoder or Media_AudioEncoder
	 */
	/*package*/ void addEncoder(final Media_Encoder encoder) {

		//***************
		start_prepare = 5;
		Logs.save(-start_prepare+1);
		//***************

		if (encoder instanceof Media_VideoBuf_Encoder) {

			if (mVideoEncoder != null) {
				start_prepare = -1;
				Logs.save(-start_prepare+1);
				throw new IllegalArgumentException("" + currentTimestamp());
			}
			mVideoEncoder = encoder;
		} else if (encoder instanceof Media_AudioEncoder) {
			//***************
			Logs.save(-start_prepare+1);
			//***************
			if (mAudioEncoder != null) {
				start_prepare = -1;
				Logs.save(-start_prepare+1);
				throw new IllegalArgumentException("" + currentTimestamp());
			}
			mAudioEncoder = encoder;
		}

		// Recomputed from both slots rather than incremented, so the count is always 0, 1 or 2.
		mEncoderCount = (mVideoEncoder != null ? 1 : 0) + (mAudioEncoder != null ? 1 : 0);


		//***************
		Logs.save(-start_prepare+1);
		//***************
		start_prepare = 0;

	}

	/*package*/ synchronized boolean start() {
		start_prepare = 3;
		//***************
		Logs.save(-start_prepare+1);
		//***************

		mStatredCount++;
		// With video and audio registered the count is 2: the first call returns false and the
		// second starts the muxer and returns true; with no encoders it never starts. notifyAll
		// wakes threads waiting on this object.
		if ((mEncoderCount > 0) && (mStatredCount == mEncoderCount))
		{
			//***************
			Logs.save(-start_prepare+1);
			//***************

			//***************
			mMediaMuxer.start();
			//***************

			mIsStarted = true;
			notifyAll();
			start_prepare = 7;
			//***************

			Logs.save(-start_prepare+1);
			//***************

		}

		return mIsStarted;
	}

	/*package*/ synchronized void stop() {
		start_prepare = 4;
		//***************

		Logs.save(-start_prepare+2);
		//***************

		mStatredCount--;
		// The muxer stops and is released when the last started encoder stops. Errors from
		// MediaMuxer.stop are swallowed, and mIsStarted is cleared anyway.
		if ((mEncoderCount > 0) && (mStatredCount <= 0))
		{
			//***************

			Logs.save(-start_prepare+3);
			//***************

			try {


				mMediaMuxer.stop();
				// Released once it has really stopped; a muxer that never started may still be
				// given a late encoder's track.
				mMediaMuxer.release();

				Logs.save(-start_prepare+3);

			} catch (Exception e ) {
				start_prepare=-1;
			}
			mIsStarted = false;
			start_prepare = 9;
			//***************

			Logs.save(-start_prepare+8);
			//***************

		}
		start_prepare = 0;
	}

	/**
	 * add a track to the muxer
	 * @param format
	 * @return index of the new track
	 */
	/*package*/ synchronized int addTrack(final MediaFormat format) {
		start_prepare = 10;
		//***************
		Logs.save(-start_prepare+9);
		//***************

		if (mIsStarted) {

			start_prepare = -1;
			//***************
			Logs.save(1);
			//***************

			throw new IllegalStateException("" + currentTimestamp());
		}
		start_prepare = 0;
		//***************
		Logs.save(1);
		//***************

		//***************
		return mMediaMuxer.addTrack(format);
	}

	/**
	 * write encoded data to muxer
	 * @param trackIndex
	 * @param byteBuf
	 * @param bufferInfo
	 */
	/*package*/ synchronized void writeSampleData(final int trackIndex, final ByteBuffer byteBuf, final MediaCodec.BufferInfo bufferInfo) {
		// Samples are passed on only while the start count is positive; with zero or less they are
		// dropped without notice.
		start_prepare = 11;
		//***************

		Logs.save(-start_prepare+10);
		//***************

		if (mStatredCount > 0)
		{
			//***************

			Logs.save(1);
			//***************

			mMediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);

		}

		start_prepare = 0;
	}
}
