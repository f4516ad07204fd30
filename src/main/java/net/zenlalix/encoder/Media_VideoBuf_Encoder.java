/*
 * Encodes raw frames passed as byte arrays into H.264 with a MediaCodec encoder kept in the base
 * class's mMediaCodec. prepare picks a color format from the static what_my_video_codec, probing
 * the device's encoders through check_what_my_video_codec while that code is still -1.
 * selectVideoCodec, selectColorFormat and get_framesize_info then find the encoder, and do_prepare
 * configures and starts it. On failure prepare swaps between the planar and semi-planar formats
 * and retries once, then falls back to Encoder_name. The probe code, the chosen color format and
 * Codec_max_with are static, so all instances share them, and my_encode drops frames until a codec
 * exists.
 */
package net.zenlalix.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Range;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Media_VideoBuf_Encoder extends Media_Encoder {
	private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;    // H.264 Advanced Video

	/**
	 * Passed as KEY_I_FRAME_INTERVAL, so at the fixed 30 fps the encoder is asked for one key
	 * frame about every 30 frames.
	 */
	int I_FRAME_INTERVAL = 1;          // seconds between I-frames

	public static final int The_CODEC_NV21_w_invers_color = 11;
	public static final int The_CODEC_I420 = 22;

	/**
	 * These aliases cross over: COLOR_Format_NV21 equals The_CODEC_I420 (22) and COLOR_Format_I420
	 * equals The_CODEC_NV21_w_invers_color (11); get_convert_color_format returns them as they
	 * stand.
	 */
	public static final int COLOR_Format_NV21 = The_CODEC_I420;
	public static final int COLOR_Format_NV21_invert = 33;
	public static final int COLOR_Format_I420 = The_CODEC_NV21_w_invers_color;

	/**
	 * Static, so a probe result or a swap made by prepare carries over to every later encoder in
	 * the process.
	 */
	public static int what_my_video_codec = -1; // 22 - The_CODEC_I420 - I420
												// 11 - The_CODEC_NV21_w_invers_color - NV21 with changed color
												// -1 - not determined
	static int Format_I420 = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
	/**
	 * The planar format is searched for under code 22, the semi-planar one under code 11.
	 */
	static int Format_NV21_w_invers_color = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
	//***************
	static int ok_recognizedFormats_resulted = 0;
	/**
	 * Set by selectVideoCodec to the color format of the encoder it returns; the probes reset it
	 * to 0 first, so a nonzero value after a search means a match was found.
	 */
	static int mColorFormat;
	public static int start_prepare = 0;
	/**
	 * Assigned only by check_what_my_video_codec_new; prepare's last resort throws while it is
	 * null.
	 */
	public static String Encoder_name;
	public static String s_Codec_max_with = "";
	/**
	 * Largest supported width of the last encoder selectVideoCodec returned; left unchanged when a
	 * search finds nothing.
	 */
	public static int Codec_max_with =0;
	//***************

	public int sliceHeight;
	public int stride;

	private final int mWidth;
	private final int mHeight;
	private final int FRAME_RATE=30;
	private final float BPP = 0.22f;
	//***************
	//***************
	protected final Object my_Sync	= new Object();
	final Object my_Sync2 = new Object();

	//***************
	// parameters for the encoder
	//***************
	MediaFormat format = null;
	//***************



	/**
	 * Constructor
	 */
	public Media_VideoBuf_Encoder(final int width, final int height, final MuxerWrapper muxer, final MediaEncoderListener listener) {
		super(muxer, listener);


		//***************
		start_prepare = 1;
		Logs.save(start_prepare);
		//***************

		mWidth = width;
		mHeight = height;
	}

	//***************
	private static String currentTimestamp() {
		return "" + System.currentTimeMillis();
	}

	//***************
	static int err = 0;
	@Override
	protected void prepare() throws IOException {
		// err is static and shared by every instance; only the catch blocks in this method set it
		// to 1.
		err = 0;
		//***************
		start_prepare = 2;
		Logs.save(start_prepare);

		try {
			do_prepare();
		} catch (Exception e) {
			err = 1;
		}
		Logs.save(-start_prepare+1);

		// Only codes 11 and 22 are swapped; with -1 nothing is swapped and the retried do_prepare
		// probes again.
		if (err ==1) {
			start_prepare = 2;
			Logs.save(start_prepare);

			//
			// change the codec on exception
			//
			if (what_my_video_codec == The_CODEC_NV21_w_invers_color) {
				Logs.save(-start_prepare+1);

				what_my_video_codec = The_CODEC_I420;
				Logs.save(-start_prepare+1);
				ok_recognizedFormats_resulted = Format_I420;
				Logs.save(0);

			} else if (what_my_video_codec == The_CODEC_I420) {
				Logs.save(-start_prepare+1);

				what_my_video_codec = The_CODEC_NV21_w_invers_color;
				Logs.save(-start_prepare+1);
				ok_recognizedFormats_resulted = Format_NV21_w_invers_color;
				Logs.save(0);
			}

			try {
				Logs.save(start_prepare);
				// A retry that succeeds leaves err at 0, so the last resort is skipped.
				err = 0;
				do_prepare();
			} catch (Exception e) {
				Logs.save(-start_prepare);
				err = 1;
			}
			if (err == 1) {
				Logs.save(-start_prepare+1);

				// last resort: the encoder found by name during the codec check
				try {
					// The fallback configures the format built by the last do_prepare attempt, so
					// only the encoder instance differs; any failure here, including a null name
					// or no format, ends prepare with an IOException whose message is just the
					// current time.
					String Encoder_name_to_use_FMP4_maybe = Encoder_name;
					if (Encoder_name_to_use_FMP4_maybe == null)
						throw new IOException("" + currentTimestamp());
					// A codec left by a failed attempt is released before it is replaced.
					if (mMediaCodec != null) { mMediaCodec.release(); mMediaCodec = null; }
					mMediaCodec = MediaCodec.createByCodecName(Encoder_name_to_use_FMP4_maybe);
					mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
					Logs.save(1);
					mMediaCodec.start();
				} catch (Exception e) {
					throw new IOException("" + currentTimestamp());
				}

			}
		}
	}


	//***************
	private void do_prepare() throws IOException {

			//***************
			start_prepare = 1;
			Logs.save(start_prepare);
			// The probe runs only while the code is -1, so once it has found a format later
			// instances reuse it without searching.
			if (what_my_video_codec ==-1 ) {
				Logs.save(-start_prepare);
				check_what_my_video_codec();
			}
			// Resets the base class's session fields so a retried prepare starts from the same
			// state as a first one.
			mTrackIndex = -1;
			mIsEOS = false;
			mMuxerStarted = false;

			start_prepare = 2;
			Logs.save(start_prepare);
				if (what_my_video_codec == The_CODEC_NV21_w_invers_color ) {
					Logs.save(-start_prepare+1);
					ok_recognizedFormats_resulted = Format_NV21_w_invers_color;

				} else {
					if (what_my_video_codec == The_CODEC_I420) {
						Logs.save(-start_prepare+1);
						ok_recognizedFormats_resulted = Format_I420;
					} else {
						// With the code still -1, ok_recognizedFormats_resulted keeps whatever
						// format the probe left in it.
						err = 0;
						Logs.save(start_prepare);
					}
				}

		//***************

			MediaCodecInfo videoCodecInfo = selectVideoCodec(MIME_TYPE, ok_recognizedFormats_resulted);
			// No matching encoder returns without an exception, so prepare treats it as success
			// although no codec was created and onPrepared is not called.
			if (videoCodecInfo == null) {
				Logs.save(start_prepare);
				return;
			}

		format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
		start_prepare = 3;
		Logs.save(start_prepare);
		// mColorFormat was set by selectVideoCodec for the encoder just returned, so the requested
		// layout is one that encoder lists.
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
		Logs.save(-start_prepare+1);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
		Logs.save(-start_prepare+1);
		format.setInteger(MediaFormat.KEY_BIT_RATE, get_cBitRate());
		Logs.save(-start_prepare+1);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
		//***************
		{
			//***************
			// A codec left by a failed attempt is released before it is replaced.
			if (mMediaCodec != null) { mMediaCodec.release(); mMediaCodec = null; }
			// The instance is the encoder whose color format was chosen.
			mMediaCodec = MediaCodec.createByCodecName(videoCodecInfo.getName());
			mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

			Logs.save(1);

			// The listener below is notified only after the codec has started.
			mMediaCodec.start();
		}
		//***************


		if (mListener != null) {
			//***************
			Logs.save(start_prepare);
			//***************
			mListener.onPrepared(this);
		}
		//***************

	}

	private int get_cBitRate() {
		Logs.save(start_prepare);
		// Bits per second = width × 0.22 × height × 30; for 1280×720 that is about 921,600 × 0.22
		// × 30 ≈ 6,082,560.
		return (int)(mWidth*BPP*mHeight*FRAME_RATE);
	}

	/**
	 * Tries the planar format first, then semi-planar, and stores 22, 11 or -1 in
	 * what_my_video_codec. The second search ignores its return value and relies on mColorFormat
	 * leaving 0. An exception is caught and leaves -1 unless a match was recorded before it.
	 */
	public static int check_what_my_video_codec() {
		//***************
		start_prepare = 2;
		Logs.save(start_prepare);

		//

		int cfmt=0;
		mColorFormat=cfmt;
		Logs.save(-start_prepare+1);
		ok_recognizedFormats_resulted = Format_I420;
		Logs.save(0);

		int ret_with_error = -1;
		//***************

		int iret=ret_with_error;
		try {
			MediaCodecInfo videoCodecInfo = selectVideoCodec(MIME_TYPE, ok_recognizedFormats_resulted);
			Logs.save(-start_prepare+1);
			if (videoCodecInfo != null && mColorFormat != cfmt ) {

				start_prepare =2;
				Logs.save(start_prepare);

				iret = The_CODEC_I420;

				Logs.save(-start_prepare+1);
			} else {

				start_prepare = 3;
				Logs.save(start_prepare);

				ok_recognizedFormats_resulted = Format_NV21_w_invers_color;

				Logs.save(-start_prepare+1);
				selectVideoCodec(MIME_TYPE, ok_recognizedFormats_resulted);
				if (mColorFormat != cfmt) {
					Logs.save(-start_prepare+1);

					iret = The_CODEC_NV21_w_invers_color;
				}
			}

        } catch (Exception e) {

			}
		Logs.save(0);
		what_my_video_codec = iret;

		return what_my_video_codec;

	}

	/**
	 * Same probe as check_what_my_video_codec, but also records the matched encoder's name in
	 * Encoder_name for prepare's last resort.
	 */
	public static int check_what_my_video_codec_new() {
		//***************
		start_prepare = 2;
		Logs.save(start_prepare);

		int cfmt=0;
		mColorFormat=cfmt;
		Logs.save(-start_prepare+1);
		ok_recognizedFormats_resulted = Format_I420;
		Logs.save(0);

		int ret_with_error = -1;
		//***************
		int iret=ret_with_error;
		try {
			MediaCodecInfo videoCodecInfo = selectVideoCodec(MIME_TYPE, ok_recognizedFormats_resulted);
			Logs.save(-start_prepare+1);
			if (videoCodecInfo != null && mColorFormat != cfmt ) {

					start_prepare =2;
					Logs.save(start_prepare);
					try {
						Encoder_name = videoCodecInfo.getName();
					} catch (Exception e) {
					}

				iret = The_CODEC_I420;

				Logs.save(-start_prepare+1);
			}  else {

				start_prepare = 3;
				Logs.save(start_prepare);

				ok_recognizedFormats_resulted = Format_NV21_w_invers_color;

				Logs.save(-start_prepare+1);
				MediaCodecInfo mediaCodecInfo = selectVideoCodec(MIME_TYPE, ok_recognizedFormats_resulted);
				if (mColorFormat != cfmt) {
					Logs.save(-start_prepare+1);
					try {
						Encoder_name = mediaCodecInfo.getName();
					} catch (Exception e) {
					}
					iret = The_CODEC_NV21_w_invers_color;
				}
			}

		} catch (Exception e) {

			}
		Logs.save(0);
		what_my_video_codec = iret;

		return what_my_video_codec;

	}


     /**
      * Returns the requested format if the codec lists it for mimeType, else 0; since the test is
      * exact equality the loop only checks membership, e.g. a list {21, 19} with 19 requested
      * returns 19 from the second entry.
      */
     protected static final int selectColorFormat(String mimeType, final MediaCodecInfo codecInfo, int ok_recognizedFormats_resulted) {
		//***************
		start_prepare = 3;
		Logs.save(start_prepare);
		Logs.save(-start_prepare+1);
		Logs.save(-start_prepare+1);

		int cselc = 0;
		//***************

		MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
		for (int i = 0; i < capabilities.colorFormats.length; i++) {

			//***************
			Logs.save(-start_prepare+1);
			//***************

			int colorFormat = capabilities.colorFormats[i];
			if (isRecognizedViewoFormat(colorFormat, ok_recognizedFormats_resulted)) {

				//***************
				Logs.save(-start_prepare+1);
				//***************

				cselc = colorFormat;
				break;
			}
		}
		if (cselc == 0) {

			//***************
			Logs.save(start_prepare);
			//***************

        }
		return cselc;
    }

    /**
     * checks whether the color format is the requested one
     * @param colorFormat color format
     * @return true if they are equal
     */
    private static final boolean isRecognizedViewoFormat(final int colorFormat, int ok_recognizedFormats_resulted) {
		//***************
		start_prepare = 2;
		Logs.save(start_prepare);


		//***************

		if ( ok_recognizedFormats_resulted == colorFormat) {

			//***************
			Logs.save(-start_prepare+1);
			//***************

			return true;
		}
		//***************
		Logs.save(start_prepare);
		//***************


		return false;
    }

	/**
	 * The frame is copied as is, so it must already be in the layout chosen at prepare and fit one
	 * input buffer.
	 */
	public void my_encode(byte[] frameData) {
		start_prepare = 1;
		Logs.save(start_prepare);


		if (mMediaCodec == null) {
			Logs.save(-start_prepare+1);

			return;
		}

			Logs.save(-start_prepare+1);

			ByteBuffer[] byteBuffers = mMediaCodec.getInputBuffers();
			start_prepare = 2;
			Logs.save(start_prepare);

			// Presentation time comes from the monotonic clock in microseconds, e.g. 5,000,000,000
			// ns becomes 5,000,000 µs.
			long us0 = (System.nanoTime()) / 1000L;   // nanotime to micro
			Logs.save(-start_prepare+1);

		// Any exception, such as a frame larger than the buffer or a codec in the wrong state, is
		// caught and the frame is skipped without telling the caller.
		try {
			try {
				// Waits up to 10,010 microseconds; a negative index means no buffer came free and
				// the frame is dropped.
				int inputBufferIndex = mMediaCodec.dequeueInputBuffer(10000+10);

				if (inputBufferIndex >= 0) {

					//***************
					start_prepare = 1;
					Logs.save(-1+1);
					//***************

					byteBuffers[inputBufferIndex].clear();
					Logs.save(-start_prepare+1);
					byteBuffers[inputBufferIndex].put(frameData, 0, frameData.length);
					// Size is the buffer position after the put, which equals frameData.length
					// because clear reset it to 0.
					mMediaCodec.queueInputBuffer(inputBufferIndex, 0, byteBuffers[inputBufferIndex].position(), us0, 0);

				}

			} finally {

				//***************
				synchronized (my_Sync) {
					Logs.save(-start_prepare+1);
					// Runs in finally, so it is called after every attempt whether or not the
					// frame was queued, with start_prepare as it stands at that moment.
					this.frameAvailableSoon(start_prepare);
				}
				//***************
			}
		} catch (Exception e) {
		}
	}

	//***************
	// upper bound of the supported frame widths, 0 if unknown
	private static int get_framesize_info(MediaCodecInfo mediaCodecInfo, String mime){
		int iret = 0;
		if (mediaCodecInfo == null)
					return iret;
		Logs.save(-start_prepare+1);

		MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(mime);

		Range<Integer> range = null;
		try {
			// getVideoCapabilities is null for a non-video codec; the resulting exception leaves
			// range null and the result 0.
			range = capabilities.getVideoCapabilities().getSupportedWidths();
			//--------------------==
		} catch (Exception e) {
		}

		if (range != null ) {
			int ran2 = range.getUpper();
			if (ran2 > 0)
				iret = ran2;
		}

		return iret;
	}


	/******
	 * returns the encoder supporting the MIME type and color format with the largest supported width, null if there is none
	 * @param mimeType
	 * @param ok_recognizedFormats_resulted
	 * @return
	 ******/
	 protected static final MediaCodecInfo selectVideoCodec(String mimeType, int ok_recognizedFormats_resulted) {
		//***************
		start_prepare = 4;
		Logs.save(start_prepare);

        int numCodecs = MediaCodecList.getCodecCount();

		//***************
		Logs.save(-start_prepare+1);
		//***************

        MediaCodecInfo ret = null;
		// max_w starts at -1 so an encoder reporting width 0 can still win; later encoders replace
		// it only with a strictly larger width, so widths 1920, 4096, 4096 select the second.
		int max_w = -1;
		int cur_frame_width = 0;
        for (int i = 0; i < numCodecs; i++) {

			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {

				//***************
				Logs.save(-start_prepare+1);
				//***************

				continue;
            }
			//***************
			Logs.save(-start_prepare+1);
			//***************

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {

				//***************
				Logs.save(-start_prepare+1);
				//***************

				if (types[j].equalsIgnoreCase(mimeType)) {
		        	int cf;
					cf = selectColorFormat(mimeType, codecInfo, ok_recognizedFormats_resulted);
					if (cf>0) {

						//***************
						Logs.save(-start_prepare+1);
						//***************
						cur_frame_width = get_framesize_info(codecInfo, mimeType);
						if (max_w < cur_frame_width )
						{
							max_w = cur_frame_width;
							// Written only for the chosen encoder, so mColorFormat matches ret
							// when this method returns a codec.
							mColorFormat = cf;
							ret = codecInfo;
						}

					}//**
				}//**
            }
        }
		//***************
		Logs.save(start_prepare+1);
		//***************

		if (ret != null) {
			Codec_max_with = max_w;
		}

        return ret;
    }

	/**
	 * Maps the probe code to a COLOR_Format_ constant: Force gives 22, code 11 gives 33, code 22
	 * gives 11, and any other code gives -1.
	 */
	public static int get_convert_color_format(boolean Force) {
		if (Force == true)
			return COLOR_Format_NV21;
    	int result = -1;
    	if (what_my_video_codec == The_CODEC_NV21_w_invers_color)
			result = COLOR_Format_NV21_invert;
		else {
			if (what_my_video_codec == The_CODEC_I420)
			 	result = COLOR_Format_I420;
			 else
			 {
			 	result = -1; // codec not determined
			 }
		}
			return result;
    }


}
