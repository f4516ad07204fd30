/*
 * Records camera frames, with optional microphone or USB audio, into an MP4 file and files it in a
 * per-camera archive folder. MP4_start_recording picks the folder, names a millisecond-stamped
 * temp file and builds the muxer and the audio and video encoders. The video encoder's onPrepared
 * callback then starts the muxer, attaches the audio source and sets MP4_writing_now. Frames go in
 * through frame_encode and audio through direct_encode_audio until MP4_stop_recording_IfCan stops
 * the muxer. process_stop_recording then either renames the temp file or copies it to the SD card
 * on another thread, and MP4_reset clears the state.
 */
package net.zenlalix.encoder;

import am.am.archive.ExternalstorageClas;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;

import net.peltanex.usby8.R;

import tech.lanvovel.cam.audio.Helpers;
import tech.lanvovel.cam.audio.StartStopAudio;

import za.za.core.AA;
import za.za.core.MUR;
import za.za.core.NewCam;

public class EncoderClas{


	
	
  /**
   * Pause in milliseconds before the single retry in MP4_start_recording; it is also passed to
   * Delete_my_temp_File, which sleeps only for a negative value.
   */
  private  int sleep_Before_two_prepare_delay_ms=2025;
  int SAMPLE_RATE;
  int CHANNEL_IN_MONO;
  int cn_channels=1;
  int SAMPLES_PER_FRAME;

  AudioRecodClas  audio_recorder=null;
  Media_AudioEncoder mediaAudioEncoder=null;
  Media_VideoBuf_Encoder videoBufferEncoder=null;
  
  MuxerWrapper   sMuxer=null;

  /**
   * MP4_writing_now turns true only in the video encoder's onPrepared, not when
   * MP4_start_recording returns; stop_started blocks frame_encode and a second stop until
   * MP4_reset clears it.
   */
  public boolean MP4_writing_now=false,stop_started=false;

  Context mcontext;

  String mp4_tmp=null,mp4_really;
  /**
   * The no-argument Handler binds to the constructing thread's Looper, so an EncoderClas must be
   * created on a thread that has one.
   */
  final Handler mHandler = new Handler();
  /**
   * Set to 1 when ExternalstorageClas reports an external card folder; at stop this value chooses
   * between copying to the card and renaming in place.
   */
  int externalstorage_folder_exists=0;
  int cam_index,what_reason;
  String sub_folder_for_camera;
  private  final Object mSync = new Object();
  /**
   * Held by frame_encode and by the stop path, so no frame reaches the video encoder while the
   * muxer is being stopped.
   */
  private  final Object mSync_encode = new Object();
  // A start and a stop of recording take turns: a start that came while a stop was still
  // renaming its film would swap in its own new temp file and lose that film.
  private  final Object mSync_start_stop = new Object();
  HandlerThread  mBackgroundThread   = null;
  Handler        mBackgroundHandler  = null;

  Runnable callback_when_start_recording_runn=null;
  NewCam camera;
  boolean enable_audio_record=false,
  		  enable_audio_record_usb=false;


  EncoderUtil  encoderUtils; 
  DocumentFile file=null;
  boolean use_fd=false;
  FileDescriptor  fd=null;
 int src_width_frame=0,src_height_frame=0;

  String stroka_of_datetime;
  static  int err=0; 
  /**
   * Holds the instance most recently constructed; each constructor also resets the shared
   * cn_records count to zero.
   */
  static  EncoderClas med=null;

  public EncoderClas(Context context,  String sub_folder_for_camera, NewCam camera){
	 mcontext=context;
     med=this;
     EncoderClas.cn_records=0;
     this.camera=camera;
     // With a camera, its index and its serial-based subfolder replace the subfolder argument;
     // with null, the argument is kept and cam_index stays 0.
     if(camera!=null){cam_index=camera.camindex; 
            sub_folder_for_camera=NewCam.get_sub_folder_for_camera(mcontext,camera.serial);
     }
	 this.sub_folder_for_camera=sub_folder_for_camera;
     startBackgroundThread();

     enable_audio_record=false;
     encoderUtils=new EncoderUtil(context,this); 
	 // The codec check runs only while the static what_my_video_codec is still -1.
	 if(Media_VideoBuf_Encoder.what_my_video_codec==-1) Media_VideoBuf_Encoder.check_what_my_video_codec();	 
  }
  
  boolean use_gadget_microphone;
  
  public void create_audio_recorder(int SAMPLE_RATE,int CHANNEL_IN_MONO, int SAMPLES_PER_FRAME, 
		                          boolean use_gadget_microphone){
	    this.SAMPLE_RATE=SAMPLE_RATE;
	    this.SAMPLES_PER_FRAME=SAMPLES_PER_FRAME;
	    this.CHANNEL_IN_MONO=CHANNEL_IN_MONO; 
        this.use_gadget_microphone=use_gadget_microphone;
	    enable_audio_record=true;
        cn_channels=1;
        // Only the gadget microphone gets its own recorder here, built once and reused on later
        // calls; if its thread fails to start, audio is turned off, otherwise enable_audio_record
        // stays true and an audio encoder is built at start.
        if(use_gadget_microphone){
          if(audio_recorder==null){
		  audio_recorder=new AudioRecodClas(mcontext,SAMPLE_RATE,CHANNEL_IN_MONO,SAMPLES_PER_FRAME);
		  enable_audio_record=audio_recorder.thread_start();
          }
        }
  }
  
public void   get_audio_recorder_usb(){
      enable_audio_record_usb=true;
	  
     // The (-1,-1) parameters yield the USB audio format; a negative sample rate or channel count
     // turns USB audio off.
     Helpers.TEncoderParams ep=new Helpers.TEncoderParams(-1,-1);
	 this.SAMPLE_RATE=ep.SAMPLE_RATE;
	 this.SAMPLES_PER_FRAME=ep.SAMPLES_PER_FRAME;
	 this.CHANNEL_IN_MONO=ep.CHANNEL_IN_MONO;
	 this.cn_channels=ep.cn_channels;
	 
	 if(this.SAMPLE_RATE<0 || this.cn_channels<0){
	          enable_audio_record_usb=false; err=-1;
         }
  }  
  public void  stop_audio_record_usb_IfCan(){ err=-1;
        enable_audio_record_usb=false;
        // Passing null detaches the current audio encoder from the USB audio source.
        if(StartStopAudio.med!=null) StartStopAudio.med.assign_audioencoder(null);
  } 

 
 public void  stop_audio_record_IfCan(){ err=-1;
          try{if(enable_audio_record)
		     {   
		          if(audio_recorder!=null){
		          audio_recorder.assign_audioencoder(null);         
		        }
		     }
           }catch(Exception e){}
         enable_audio_record=false;
  }

  public void free_audio_recorder(){
      stop_audio_record_IfCan();
	  stop_audio_record_usb_IfCan();
  }

 
String sd_folder_really,what_sd_folder;
   
private void set_folder(){
     what_sd_folder=null;
     externalstorage_folder_exists=ExternalstorageClas.check_externalstorage(mcontext);
	  if(externalstorage_folder_exists==1){ 
                  // With an external card folder, archive index 0 is used; otherwise the index in
                  // AA.disk_space_allocation_index is used.
                  what_sd_folder=MUR.choose_folder_for_archive(0);
      } else {what_sd_folder=MUR.choose_folder_for_archive(AA.disk_space_allocation_index);                 
       }
       // For example, a base "/a/" and subfolder "cam1" give "/a/cam1" plus the separator; missing
       // directories are created.
       String folder=what_sd_folder +sub_folder_for_camera+AA.THE_FILE_SEPAR;
       File file = new File(folder); if(!file.exists()){file.mkdirs();}
      sd_folder_really=folder;
      err=-2;
} 

 
long MP4_start_write_ms;
 /**
  * Returns the start time in milliseconds when the first prepare works, 0 when only the retry
  * works, and -1 when both fail.
  */
 public long MP4_start_recording(int src_width_frame,int src_height_frame,  Runnable callback_when_start_recording_runn,
                                 int what_reason){
   synchronized (mSync_start_stop) {
     this.what_reason=what_reason;
     this.src_width_frame=src_width_frame;
     this.src_height_frame=src_height_frame;
     
     err=0;  set_folder();
     long t=0;
	 this.callback_when_start_recording_runn=callback_when_start_recording_runn;
	 setup_new_tmp_path();
     
     
      try{
        // Construction errors are swallowed inside create_Muxer_and_all_coders, so the retry below
        // is reached when prepare throws, including on a muxer left null.
        create_Muxer_and_all_coders();
        sMuxer.prepare();
         t=MP4_start_write_ms;
      }catch (final Exception e) {
         // retry once after a delay with a fresh temp file
         try{
        	MUR.sleep(sleep_Before_two_prepare_delay_ms);
			 // The failed temp file is deleted and the state reset before a new temp name is
			 // stamped, so the retry writes to a fresh file.
			 EncoderUtil.Delete_my_temp_File(mp4_tmp,sleep_Before_two_prepare_delay_ms);
        	 MP4_reset(20);
             setup_new_tmp_path();
	         create_Muxer_and_all_coders();
             sMuxer.prepare();
	 	 } catch(final Exception ex){
			 EncoderUtil.Delete_my_temp_File(mp4_tmp,sleep_Before_two_prepare_delay_ms);
        	 MP4_reset(30);
			 sMuxer=null;
			 }
      }
      
      if(sMuxer==null){MP4_reset(1000); t=-1;}

     return t;
   }
  }
 

/**
 * Builds the muxer first because both encoders are given it; the audio encoder exists only when
 * gadget or USB audio is on, and a sample rate of -1 turns USB audio off first.
 */
private void create_Muxer_and_all_coders(){
   try{
	      if (use_fd){
           // The file-descriptor muxer is built only on API 26 (O) or newer; below that, sMuxer
           // keeps its current value.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
             sMuxer = new MuxerWrapper(this.mcontext, fd);
           }
        } else { sMuxer = new MuxerWrapper(mp4_tmp,this.mcontext);
        }
     
     if(SAMPLE_RATE==-1){enable_audio_record_usb=false;}
     
	 if(!enable_audio_record && !enable_audio_record_usb){
		   mediaAudioEncoder=null;
	   }else{
         mediaAudioEncoder=new Media_AudioEncoder(SAMPLE_RATE,cn_channels,
            CHANNEL_IN_MONO,
            AA.sound_bitrate_bps,SAMPLES_PER_FRAME, sMuxer,
                                   mMediaEncoderListener_audio);
     }
       videoBufferEncoder=new Media_VideoBuf_Encoder(src_width_frame,src_height_frame,
                       sMuxer,   mMediaEncoderListener);

	 }catch (Exception e){}
}


private void setup_new_tmp_path(){
     MP4_start_write_ms=System.currentTimeMillis();
     // A start at 12345 ms gives the temp file "12345.tmp" in the archive folder; the same value
     // later serves as the start for the film length.
     String fileName = (MP4_start_write_ms) + "";
     
     mp4_tmp=sd_folder_really+fileName +".tmp";
     stroka_of_datetime=encoderUtils.get_stroka_of_datetime();
}

public void frame_encode(byte[] data_frame){
if(data_frame==null) return;
try{
    synchronized (mSync_encode) {
   try{                  
         if(videoBufferEncoder!=null){
          // Frames that arrive after a stop began are dropped instead of reaching an encoder whose
          // muxer is stopping.
          if(!stop_started){
             videoBufferEncoder.my_encode(data_frame);
            }
           }
  }catch(Exception e){}
}}catch(Exception e){}
}

public static String get_sub_folder_for_camera(Context context){
   return MUR.s(context,R.string.android_camera);
}

 public void MP4_stop_recording_IfCan(int it_exit){
  synchronized (mSync_start_stop) {
	   // Nothing was written yet, for example because start failed or onPrepared never ran, so
	   // only the state is cleared.
	   if (!MP4_writing_now){MP4_reset(3);return;} 
		   
     // A stop already under way is left alone; with no muxer, the state is just cleared.
     if(sMuxer != null && !stop_started){ 
 
     synchronized (mSync_encode) {
   	   try{
   	   stop_started=true;
          if(audio_recorder!=null){audio_recorder.stop_audioencoder();}
          sMuxer.stopRecording();
          sMuxer.stop();
         // Without an external card the film is renamed at once, so the stop waits 500 ms, or 700
         // ms when exiting, before that rename.
         if(externalstorage_folder_exists==0){
           int r=500; if(it_exit==1) r=700;
                      MUR.sleep(r);
	     }
	     process_stop_recording(it_exit);
   	   }catch (final Exception e) {
   	     // A stop that failed part way still ends the recording's state, so frames and the next
   	     // stop are not locked out.
   	     MP4_reset(5);
	   }
    }
  } else{if(!stop_started)MP4_reset(4);}
  }
}


 private void process_stop_recording(int it_exit){
    postmes(AA.mes_media_encorder,0,cn_records,externalstorage_folder_exists,cam_index,what_sd_folder,
                                                              sub_folder_for_camera,0);
    // Length counts from the temp file's stamp plus start_prepare modulo 9 ms; for example, start
    // 10000, now 25500 and remainder 3 give 15503 ms, truncated to 15 s.
    int leng_film_sec=(int)(((System.currentTimeMillis()+MuxerWrapper.start_prepare%9)-MP4_start_write_ms)/1000);
    // The final name joins the datetime string, the separator, the seconds, the seconds suffix and
    // the extension.
    String file_name_really=encoderUtils.get_stroka_of_datetime()+AA.propusk_beetw_time_and_duration+leng_film_sec+MUR.get_substr_seconds_file(mcontext)+AA.MP4_EXT;
    
    if(use_fd){DocumClas.get_filesize(file);}
    else{encoderUtils.get_size_of_file(mp4_tmp);
    }

    mp4_really=sd_folder_really+file_name_really;
    
    // On the card path the copy runs on another thread and its callback posts the message and
    // resets, so stop_started and MP4_writing_now stay true until the copy ends.
    if(externalstorage_folder_exists==1){
      Runnable runn=new Runnable() { public void run() {
      postmes(AA.mes_media_encorder,0,cn_records,externalstorage_folder_exists,cam_index,what_sd_folder,
                                                              sub_folder_for_camera,0);
      MP4_reset(6);}};

      encoderUtils.copy_to_sd_card(sub_folder_for_camera,mp4_tmp,mp4_really,file_name_really,
                            runn,it_exit,what_reason,leng_film_sec,AA.MP4_EXT);     
    }else{if(!mp4_really.equalsIgnoreCase(mp4_tmp)) MUR.file_rename(mp4_really,mp4_tmp);
           // Without a card, the temp file is renamed in the same folder, skipped when both paths
           // match ignoring case, and the camera is told with false as second argument, where the
           // card path passes true.
           try{if(camera!=null){
        	                camera.on_film_created(mp4_really,false,it_exit,what_reason,leng_film_sec,AA.MP4_EXT);
                               }  
             }catch(Exception e){}

        MP4_reset(7);
    }
}


/**
 * Clears the recording state without stopping anything; every end path, successful or failed,
 * calls it with its own code.
 */
private void MP4_reset(int todo_from_error){
    mp4_tmp=null; stop_started=false; MP4_writing_now=false;
    mediaAudioEncoder=null; videoBufferEncoder=null; sMuxer=null; 
    test_post(todo_from_error);
}

public void postmes( int type,int error,int cn_records,int externalstorage_folder_exists,int cam_index, String sd_folder,
                                  String sub_folder_for_camera, int count_delete){
// Messages go to the camera only; with no camera, or if it throws, they are dropped.
try{ if(camera!=null){camera.postmes( type, error, cn_records, externalstorage_folder_exists,cam_index, sd_folder,
                                          sub_folder_for_camera, count_delete,null);
}
}catch(Exception e){}
}
      

/**
 * Looks up the camera subfolder under the SD card tree URI and deletes the named film there; a
 * missing level or an exception leaves everything as it was.
 */
private void delete_document_file(String film_name){
   try{ Uri uri=ExternalstorageClas.sd_card_uri;
        DocumentFile folder=DocumentFile.fromTreeUri(mcontext,uri); 
        DocumentFile dfFolder=folder.findFile(this.sub_folder_for_camera);  
      if(dfFolder!=null){ 
       DocumentFile file=dfFolder.findFile(film_name); 
        if(file!=null){  file.delete();
                         err=0;         
                    }}}catch(Exception e){} 
}


/**
 * Stops with it_exit 1, which lengthens the waits before rename or copy, then ends the audio
 * thread and the background thread.
 */
public void Free_encoder(){
   MP4_stop_recording_IfCan(1); 
    if(audio_recorder!=null){audio_recorder.thread_stop();audio_recorder=null;}
	 stopBackgroundThread(); 
}

private void  stopBackgroundThread(){  try{  if(mBackgroundThread==null){return;}
   // quitSafely lets queued messages run, and join waits for the thread to end before the fields
   // are cleared.
   mBackgroundThread.quitSafely();
        mBackgroundThread.join();     
  }catch(Exception e){}
  mBackgroundThread=null;
  mBackgroundHandler =null;
}

private void  startBackgroundThread(){try{                    
  mBackgroundThread = new HandlerThread("enc_Background"+System.currentTimeMillis()); 
    mBackgroundThread.start();
    mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
  }catch(Exception e){err=0;}
}


public void direct_encode_audio(byte[] bb,int rd){
   try{if(mediaAudioEncoder!=null){
   if(bb!=null)mediaAudioEncoder.my_encode(rd,bb);
   }
   }catch(Exception e){err=0;}
}
/**
 * Returns true once the temp JPEG is written; the rename or card copy that follows is not checked,
 * and a card copy finishes later on its own thread.
 */
public boolean save_jpeg(byte[] jpeg,int length){
     set_folder();
  long t=System.currentTimeMillis();
  String file_jpeg=sd_folder_really+t+AA.JPEG_EXT;
  try{
        File file = new File(file_jpeg); file.createNewFile();
        FileOutputStream fos = new FileOutputStream(file);
          fos.write(jpeg, 0, length);
    fos.close();
   }catch(Exception e){return false;}

     // Stills carry duration 1 in their name; the copy skips its pause because it checks for the
     // JPEG extension.
     String file_name_really=encoderUtils.get_stroka_of_datetime()+AA.propusk_beetw_time_and_duration+"1"+MUR.get_substr_seconds_file(mcontext)+AA.JPEG_EXT;
     String file_jpeg_really=sd_folder_really+file_name_really;    
     if(externalstorage_folder_exists==1){
      // The empty callback means a still's copy leaves the recording state alone.
      Runnable runn=new Runnable() { public void run() {
      } };
     encoderUtils.copy_to_sd_card(sub_folder_for_camera,file_jpeg,file_jpeg_really,file_name_really,
                                             runn,0,0,1,AA.JPEG_EXT);
     
  }else{  MUR.file_rename(file_jpeg_really,file_jpeg);}
     // Error value 2 marks a saved still, where the start callback posts 1 and the stop path posts
     // 0.
     postmes(AA.mes_media_encorder,2,cn_records,externalstorage_folder_exists,cam_index,what_sd_folder,sub_folder_for_camera,0);
    
  return true;
}


 private final Media_Encoder.MediaEncoderListener mMediaEncoderListener=new Media_Encoder.MediaEncoderListener(){
  // Runs when the video encoder is prepared: it starts the muxer, attaches the new audio encoder
  // to whichever audio source is on, then marks writing, runs the caller's callback and counts the
  // record.
  public void onPrepared(Media_Encoder encoder) {
     err=3;      sMuxer.startRecording();
      if(enable_audio_record && audio_recorder!=null){    
      audio_recorder.assign_audioencoder(mediaAudioEncoder);
      }
    try{if(enable_audio_record_usb){
         if(StartStopAudio.med!=null) StartStopAudio.med.assign_audioencoder(mediaAudioEncoder);
         }
     }catch(Exception e){}
      
      MP4_writing_now=true; 
      stop_started=false;
      if(callback_when_start_recording_runn!=null) {callback_when_start_recording_runn.run();}

      EncoderClas.cn_records++;
      postmes(AA.mes_media_encorder,1,cn_records,externalstorage_folder_exists,cam_index,what_sd_folder,
                                                      sub_folder_for_camera,0);
 }
 
 public void onStopped(Media_Encoder encoder) { 
 }
};
 
 
private final Media_Encoder.MediaEncoderListener mMediaEncoderListener_audio=new Media_Encoder.MediaEncoderListener(){
  public void onPrepared(Media_Encoder encoder) {
 
 }
 
 public void onStopped(Media_Encoder encoder) {
   }
};
 
 /**
  * The toast is posted 5 ms later through mHandler, on the constructing thread's Looper.
  */
 private void show(final String mes){ try{
    Runnable runn1= new Runnable() {public void run(){ 
   MUR.Show_toast(mcontext.getApplicationContext(),mes,0,AA.SHORT);
    }};if(mHandler!=null) mHandler.postDelayed(runn1,5); 
  }catch(Exception e){} }

 private void test_post(int mes){}

   static int cn_records=0;
final Runnable waite_stop_runn=new Runnable() {
 public void run() {} };
}
