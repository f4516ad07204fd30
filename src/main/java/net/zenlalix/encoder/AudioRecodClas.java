/*
 * Thread that captures PCM audio from the microphone and hands each chunk, together with the
 * current Media_AudioEncoder, to an Accumulator_Encoder. thread_start must be called instead of
 * start: it checks the RECORD_AUDIO permission, builds and starts the AudioRecord, and only then
 * starts the thread. run reads into a ring of BUFF_COUNT byte buffers until thread_stop clears
 * ok_Running or a read fails, then stops and releases the recorder. The encoder can be attached or
 * detached while the thread is running.
 */
package net.zenlalix.encoder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import tech.lanvovel.cam.audio.Accumulator_Encoder;

// поток для записи с микрофона
//status_err    2 - все хорошо, операция в работе
//              21 - спустил атрибуты потока на инициализацию AudioRecord
//              22 - дефолтим mRecord
//              23 - все ок перед инициализацией AudioRecord
//              3 - обработка сигнала в run
//              30 - неизвестная ошибка в аудитрек
//              31 - вход в before_abort
//              34 - блок инициализации в run
//              35 - формируем фреймы аудио
//              1 - входим в assing audioencoder
//              13 - аккумулятор отработал нормально без ошибок
//              1100 - не смогли прочитать AudioRecod на входе

public class AudioRecodClas extends Thread {
	/**
	 * Static, so it holds the last status written by any instance.
	 */
	public static int     err = -1;
	int My_long_20msec_for_write = 24; // 20 милисек минимурм для записи
	
	Accumulator_Encoder   accumulator;
	Context          cnt;
	
	private AudioRecord   mRecord;
	/**
	 * Number of read buffers that run cycles through; after the sixteenth read the first buffer is
	 * reused.
	 */
	private final int BUFF_COUNT = 16; //Надо бы подумать над оптимальным размером, микрофоны они очень разные

	/**
	 * volatile so that the loop in run sees thread_stop when it is called from another thread.
	 */
	volatile boolean      ok_Running    = false;
	int    CHANNEL_IN_MONO = AudioFormat.CHANNEL_IN_MONO;
	int    channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	/**
	 * Used as a byte count, both for each read buffer and as the minimum AudioRecord buffer; with
	 * 16-bit mono, 1024 bytes is 512 samples.
	 */
	int    SAMPLES_PER_FRAME = 1024;
	int    SAMPLE_RATE;
	int    audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

	Media_AudioEncoder mediaAudioEncoder = null;
	
	
	//-----------------------------
	public AudioRecodClas(
			Context cn,
					int sample_rate,
					int channel_in_mono,
					int samples_per_frame
				   )
	{
		cnt = cn;
		Logs.save(22);
		err = 2;

		SAMPLE_RATE       = sample_rate;
		CHANNEL_IN_MONO   = channel_in_mono;
		
		// Any value other than CHANNEL_IN_MONO selects a stereo configuration for the AudioRecord.
		if(channel_in_mono == AudioFormat.CHANNEL_IN_MONO){
			channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		}
		else{
			channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO; 
		}
		
		SAMPLES_PER_FRAME = samples_per_frame;

		accumulator = new Accumulator_Encoder(My_long_20msec_for_write,
											  sample_rate,
											  1,                         //channelCount
											  16,                    //sampleSizeInBits
											  -samples_per_frame); 
	};	
	
	//-----------------------------
	public void assign_audioencoder(Media_AudioEncoder mediaAudioEncoder)
	{
		err = 0;
		Logs.save(1);
		// A null argument is ignored and the current encoder is kept; stop_audioencoder detaches
		// it.
		if(mediaAudioEncoder != null){
			this.mediaAudioEncoder = mediaAudioEncoder;
		};
	}
	
	//-----------------------------
	public void stop_audioencoder()
	{
		err = 0;
		Logs.save(22);
		// run keeps reading and passes null to the accumulator from its next read onward.
		mediaAudioEncoder = null;
	}
	
	//-----------------------------
	public void thread_stop(){
		Logs.save(22);
		// The loop notices this once its current blocking read returns, then stops and releases
		// the recorder.
		ok_Running = false;
		err = 2;
	}
	
	//-----------------------------
	public boolean thread_start(){
		// Every failure path returns false without starting the thread; those after the recorder
		// is created release it through before_abort.
		Logs.save(21);
		err = 2;
		ok_Running = false;
		
		try{
			// Applies to the thread that calls thread_start; failures are ignored.
			android.os.Process.setThreadPriority (android.os.Process.THREAD_PRIORITY_AUDIO);
		}catch(Exception e){};
			
		try{
			Logs.save(22);
			mRecord = null;
			Logs.save(23);
			err = 2;
			int buff_size = Media_AudioEncoder.get_buffer_size(SAMPLE_RATE,
					   										 CHANNEL_IN_MONO,
					   										 SAMPLES_PER_FRAME);
			// For example, a result of 640 with SAMPLES_PER_FRAME 1024 gives a buffer of 1024.
			if(buff_size < SAMPLES_PER_FRAME){
			   buff_size = SAMPLES_PER_FRAME;
			}

			// Without permission, returns before any AudioRecord exists, so there is nothing to
			// release.
			if (cnt.checkSelfPermission(
					Manifest.permission.RECORD_AUDIO
			) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
			mRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
									  SAMPLE_RATE,
									  channelConfiguration,
									  audioEncoding,
									  buff_size);
			
			Logs.save(33);
			err = 2;
		    if(mRecord.getState() == AudioRecord.STATE_INITIALIZED){
		    	ok_Running = true;
		    }else 
		    {
		    	ok_Running = false;
		    	Logs.save(1100);
		    	err = 22;
		    	before_abort();
		    	return false;
		    };	

		    try{
		    	
		    	mRecord.startRecording();

		    }catch(IllegalStateException e){
		    	Logs.save(200);
		    	before_abort();
		    	return false;
		    };
		   
		    start();
		    return true;
		}catch(Exception e){
			Logs.save(30);
			err = 2;
	    	before_abort();
	    	return false;
		}
	};

	
	//-----------------------------
	private void before_abort()
	{
	 	// Common cleanup: clears the running flag, releases the recorder while ignoring errors,
	 	// and drops the reference; a null mRecord is skipped.
	 	Logs.save(31);
	 	err = 2;
	    ok_Running = false;
	    try{
	    	if(mRecord != null){
            	mRecord.release();
	    	}
	    }catch(Exception e){}
       
       Logs.save(4);
       mRecord = null;
	};	
	
	//-----------------------------
	@Override
	public void run() {
		Logs.save(34);
        err = 2;  
    	
    	Logs.save(35);
        err = 2;
    	// Allocated once per run, so the accumulator receives a different array on each of 16
    	// consecutive reads.
    	byte [][]   BufferFrame     = new byte[BUFF_COUNT][SAMPLES_PER_FRAME];
    	
	    ok_Running = true;

		int index = 0;
		int cnt_readed = 0;
		Logs.save(3);
		
		while (ok_Running){
			
			// Blocks until data arrives; the count can be smaller than the buffer, and only that
			// many bytes are passed on.
			cnt_readed = mRecord.read(BufferFrame[index], 0, BufferFrame[index].length); //Читаем и получаем колличество считанных данных
			
			Logs.save(3);
			// These two codes, and any other error code, end the loop; the stop and release follow
			// below.
			if ((cnt_readed == AudioRecord.ERROR_INVALID_OPERATION) ||
				(cnt_readed == AudioRecord.ERROR_BAD_VALUE)           ||
				(cnt_readed < 0))
			{
				Logs.save(13);
				break;
			}
			//сейчас накопим его в аккумуляторе
			accumulator.read_signal(cnt_readed, BufferFrame[index], mediaAudioEncoder);
			// Moves to the next buffer, wrapping from 15 back to 0.
			index++;
			index = index % BUFF_COUNT;
			Logs.save(13);
		}
		
		// Even if stop throws, before_abort still runs, so the recorder is released in both cases.
		try{
			mRecord.stop();
			err = 2;
		}catch(Exception e){
			Logs.save(33);
			before_abort();
			return;
		}
		
		before_abort();
		return;
	}
}
