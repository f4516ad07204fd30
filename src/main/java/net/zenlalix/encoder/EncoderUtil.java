/*
 * Files finished recordings and stills onto the SD card and builds the date and time text used in
 * their names. copy_to_sd_card starts a thread that stores the request in instance fields, waits,
 * and copies the temp file through a DocumentFile output stream with one retry. That thread then
 * runs the caller's reset callback and tells the camera. get_stroka_of_datetime joins a formatted
 * date with an hours, minutes and seconds string, and Delete_my_temp_File removes a temp file.
 */
package net.zenlalix.encoder;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.text.format.Time;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import za.za.core.AA;
import za.za.core.MUR;

public class EncoderUtil{
	  Context  mcontext;
	  EncoderClas  encoderClass;
	  
	  String src_path,file_name_really,
                   sub_folder_for_camera, ext=""; 
	   Runnable reset_runn;
	   int it_exit=0,what_reason=0,leng_film_sec; 
       static int err=0;
	   static String  s_err="";
	   /**
	    * Created with the no-argument Handler, so EncoderUtil also needs a Looper on the
	    * constructing thread.
	    */
	   final Handler mHandler = new Handler();  
	   FileDescriptor  fd=null;

	  public EncoderUtil(Context context,EncoderClas  encoderClass){ 
	      this.encoderClass=encoderClass;
		  mcontext=context;
	  }
	    
   /**
    * Returns at once; the copy runs on a new thread. That thread reads ext, it_exit and the other
    * settings from these instance fields, not from the arguments. The copies run one at a time,
    * each thread setting the fields to its own request's values first.
    */
   public   void copy_to_sd_card(String sub_folder_for_camera,String src_path,String dstPath,
	                   final String file_name_really, Runnable reset_runn, int it_exit,
	                   int what_reason,int leng_film_sec, String ext){
	    try{Thread myThread =new Thread(){ public void run(){
	      synchronized (EncoderUtil.this) {
		      EncoderUtil.this.ext=ext; 
                EncoderUtil.this.it_exit=it_exit;
			  EncoderUtil.this.sub_folder_for_camera=sub_folder_for_camera;
			  EncoderUtil.this.file_name_really=file_name_really;
			  EncoderUtil.this.src_path=src_path;
	          EncoderUtil.this.reset_runn=reset_runn;
              EncoderUtil.this.what_reason=what_reason;
              EncoderUtil.this.leng_film_sec=leng_film_sec;
	          exec_copy_to_sd_card(src_path,file_name_really);
	      }
	        }};myThread.start();}catch(Exception e){err=0;} 
	      }
	      
	private void  exec_copy_to_sd_card(String src_path,String file_name_really){
	try{ 
			// Videos wait 1100 ms, or 1850 ms when exiting, before the temp file is read; JPEGs
			// start at once.
			int r=1100;
              boolean isjpeg=(ext.equalsIgnoreCase(AA.JPEG_EXT)); 
           if(!isjpeg){ if(it_exit==1)r=1850;
		                 MUR.sleep(r);}
    
              // one retry after a pause if the first copy fails
              if(!do_copy_to_sd_card(new FileInputStream(src_path), file_name_really,r)){
               // Only videos pause 3100 ms before the second attempt.
               if(!isjpeg) MUR.sleep(3100);
                            do_copy_to_sd_card(new FileInputStream(src_path), file_name_really,r);
               }
	      // The reset and the camera notice follow whether or not the retry worked; the camera is
	      // given the temp path and true.
	      if(reset_runn!=null){reset_runn.run();}
              
             if(encoderClass.camera!=null) 
            	 encoderClass.camera.on_film_created(src_path,true,it_exit,what_reason,leng_film_sec,ext);
	   }catch(Exception e){
	      // A source that cannot be read still ends the recording's state.
	      if(reset_runn!=null){reset_runn.run();}
	   }
	 }
	 
	/**
	 * Opens the destination through the ContentResolver and copies into it; success means both
	 * streams were opened, and an exception during the copy is caught and still returns true. When
	 * the output is null, the reason goes to s_err and the input is closed.
	 */
	private boolean do_copy_to_sd_card(FileInputStream inputStream, String fileName,int t){
		 OutputStream out = null; 
		 try{
		  ContentResolver cr=mcontext.getContentResolver(); 

		  String mime=DocumClas.M_MP4;
		   // Only the JPEG extension switches the type; any other extension is stored as MP4.
		   if(ext.equalsIgnoreCase(AA.JPEG_EXT)){mime=DocumClas.MI_JPEG;} 

		  DocumentFile  document=DocumClas.get_file(mcontext,sub_folder_for_camera,fileName,mime);     
		 
		    if(document==null) { inputStream.close(); return false;}
		       out =cr.openOutputStream(document.getUri()); 
		 }catch (Exception e) {} 
		 
		   if (out!= null && inputStream!=null){
		   try{
                      s_err=MUR.copy_stream(inputStream, out);
                  }catch (Exception e){err=0;}
		   return true;
		   }
		   err=0;
         if(inputStream==null){s_err= "in= null ";
         }else{if(out==null) s_err="out= null";
              try{inputStream.close();}catch(Exception e){}
              }
             return false;
	}

    /**
     * A missing file gives 0, as File.length returns for it.
     */
    public long get_size_of_file(String path_source_of_copy){
    	long rez=0;
    	try{File file=new File(path_source_of_copy);
    	 rez=file.length();
    	}catch(Exception e){rez=0;}
        return rez;
    }

	/**
	 * Pads to two digits, then appends end: 7 with "h " gives "07h ", and 12 with "m " gives "12m
	 * ".
	 */
	private 	String get_symbols(int value,String end){
			 String s=value+"";
			 try{s=String.valueOf(value);
				 if(s.length()<2){s="0"+s;}}catch(Exception e){}
			  if(!MUR.S_empty(end)){s+=end;}
			 return s;
		  }

  
   /**
    * Formats the current time with AA.My_DateFormat; if formatting throws, only end is returned.
    */
   private String get_calendar_date(String end){  String s="";
	   try{
     Calendar calendar=Calendar.getInstance();
	 SimpleDateFormat simpleDateFormat=new SimpleDateFormat(AA.My_DateFormat);

  long milis=calendar.getTimeInMillis();
     	   calendar.setTimeInMillis(milis);  
     	   if(milis>=0){String date=simpleDateFormat.format(calendar.getTime()); s= date;
					 }
		   }catch(Exception e){} 
		  if(!MUR.S_empty(end)){s+=end;}
		  return s;
	  }


    /**
     * The result is the formatted date, then AA.propusk_beetw_date_time, then the text from
     * convert_time_to_stroka.
     */
    public String  get_stroka_of_datetime(){
    		
	     String data=null;	       
         try{ long milis=System.currentTimeMillis()+1; 
                         data=milis + "";                                    
                      String add2= convert_time_to_stroka();
                   data=get_calendar_date(AA.propusk_beetw_date_time+add2);                                     
                  
			 }catch(Exception e){}
             return data;}

public    String  convert_time_to_stroka(){
		   String s3h="",s1="";
             Time time= new Time();
             try{
                 time.setToNow();
		    }catch(Exception e){}

		       // At 14:05:03 this builds "14h 05m 03s".
		       int m=time.minute; 
		       int sec=time.second;
		       int hour=time.hour; 
		         
		       s3h= get_symbols(hour,"h ");
			  s1=  get_symbols(m,"m ")+get_symbols(sec,"s");  
			  
             return s3h+s1;}

/**
 * A null path returns false; otherwise the result is true unless an exception occurs, even when no
 * file existed. Only a negative sleep_before sleeps, for its absolute value, after the delete, so
 * EncoderClas's positive delay causes no pause.
 */
public static  boolean Delete_my_temp_File(String temporary_file, int sleep_before){if(temporary_file==null) return false;
      boolean zz=false; 
      try{File file=new File(temporary_file);
            if(file.exists()){file.delete();} 
			zz=true;
     }catch(Exception e){}
	 if(sleep_before<0){MUR.sleep(-(sleep_before));}
     return zz;
  }  


}
