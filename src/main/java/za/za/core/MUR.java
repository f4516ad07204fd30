/*
 * Static Android helpers for toasts, launching activities and browsers, importing preferences,
 * setting up storage folders, copying and deleting files, converting between dp and pixels,
 * visibility, and parsing camera addresses. Many methods catch Exception and return a default such
 * as "", -1, false or null instead of throwing. State is shared through static fields of AA.
 * on_sd_card_permission fills AA.A_NAME and both folder fields, and through set_fr_sd_folder it
 * also sets AA.STABIL, which IsPAA and pa_ap read later. choose_folder_for_archive returns those
 * folders, so it depends on that setup having run.
 */
package za.za.core;

import am.am.archive.ApPlay;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import c.WebV.Ap_Web_View;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.peltanex.usby8.R;

public class MUR {
	

	
	
	/**
	 * Taken from the clock when the class loads. set_fr_sd_folder reduces it modulo a caller's
	 * value, so that result depends on load time.
	 */
	static long u_tag = 0;
	
	static {		
		try { u_tag = System.currentTimeMillis() + 3; } catch (Exception x) { };
	}
	

	
	/**
	 * Returns early for blank text or a null context. A null dur throws inside the try, so the
	 * toast is silently dropped.
	 */
	public static void Show_toast (Context ctx, String mess, int gravity, String dur)
	{
		if (S_empty(mess)) return;
		try {
			// AA.LONG and AA.SHORT map to Toast.LENGTH_LONG and LENGTH_SHORT. Any other text
			// passes 5 through unchanged.
			int duration = 5;
			if(dur.equalsIgnoreCase(AA.LONG))
				duration = Toast.LENGTH_LONG;
			if(dur.equalsIgnoreCase(AA.SHORT))
				duration = Toast.LENGTH_SHORT;
				
			if (ctx == null) return;
            Toast mess_toast = Toast.makeText( ctx,mess, duration);
            // Bottom-left, bottom-right and center are used as given. Any other gravity gets
            // Gravity.TOP added to it.
            if ((Gravity.BOTTOM | Gravity.LEFT)==gravity || (Gravity.BOTTOM | Gravity.RIGHT)==gravity || Gravity.CENTER==gravity) { mess_toast.setGravity(gravity, 0, 0); } 
            else { mess_toast.setGravity(gravity+Gravity.TOP, 0, 0); }  
            
            mess_toast.show();
		} catch (Exception x){}
	}	
	 
	
	/**
	 * True for null or for text that is empty after trim, e.g. "  " gives true and " a " gives
	 * false.
	 */
	public static boolean S_empty (String mess) {
		if (null == mess ) return true;
		try {
			mess = mess.trim();
			if( mess.equalsIgnoreCase(" ") || mess.equalsIgnoreCase("") ) return true;	
			
		} catch (Exception x){}
		return false;
	}
 

	
	/**
	 * An id of -1 yields null. A failed lookup, including a null context, yields "". Otherwise the
	 * resource text is returned.
	 */
	public static String s (Context context, int id) 
	{
		String rez = "";
		try {
			rez = "";
			if ( -1 != id ) {
    			rez = context.getString( id );
    		} else { rez = null; }
			
		} catch (Exception x){}
		return rez;
	}
	
	
	
	
	
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is what lets a non-Activity context, such as an application context,
	 * start an activity.
	 */
	public static void Call_activity (Context mcontext, Class act, Uri mCurrentUri)
	{		
		if (null == mcontext) return;
		Intent intent = new Intent();
		if (null != mCurrentUri) {
			intent.setData( mCurrentUri) ;
		}
		
		 	
		intent.setClass(mcontext, act);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		mcontext.startActivity(intent);		

	}
 
	

 	
 	
	/**
	 * A missing key returns early, and a preference of another type fails the cast inside the try.
	 * Either way the screen is left unchanged.
	 */
	public static void set_edi(PreferenceActivity prefenreceAa, Preference.OnPreferenceChangeListener listener, 
		String key, String ttitle, String sum, String summa) {
    	
    	try {
	    	EditTextPreference etForNumber = (EditTextPreference) prefenreceAa.findPreference(key);
	    	
	    	if(null == etForNumber) {return;}
	    	etForNumber.setDefaultValue(sum);
	    	etForNumber.setText(sum);
	    	etForNumber.setTitle(ttitle);
	    	if(null != summa) etForNumber.setSummary(summa);
	    	etForNumber.setOnPreferenceChangeListener(listener);
    	} catch (Exception x){}
    } 	

	/**
	 * Zero or negative returns at once. An interrupt ends the wait early without being reported.
	 */
	public static void sleep ( int mdelay)
	{
		if (0 >= mdelay) return;
		try {
			Thread.sleep( mdelay, 0);
		} catch (Exception x){}
	}
 

	/**
	 * True only when granted. A null context or any thrown exception gives false.
	 */
	public static boolean permission_exists (Context ctx, String perm_req )
	{
		boolean rez = false;
		try {
			if (ctx.checkSelfPermission(perm_req ) == PackageManager.PERMISSION_GRANTED) 
				return true;			
		} catch (Exception x){}
		return rez;
	}
	
	/**
	 * inpack must be non-null, since nothing here catches the NullPointerException. The result is
	 * true only when both substrings are present.
	 */
	public static boolean my_pac(String inpack)
	{
		if (   inpack.contains("sb"  )  && inpack.contains("by" + 9  )   ) {return true;} else { return false; }
	}
	
	/**
	 * Imports three-line records from a text file into the preferences. It returns false for null
	 * preferences or a missing file and leaves them untouched; it returns true once the file has
	 * been read to its end.
	 */
	public static boolean Read_strings_from_pref_file(Context context, SharedPreferences listPreferences, String inpathfile  ) {
		

		boolean rez = false;

		if (null == listPreferences) return rez;
		
		File file;
		DataInputStream mdata = null;
		try{
			SharedPreferences.Editor shed_editor = listPreferences.edit();
		
			file = new File( inpathfile );
			if (!file.exists()) return rez;	


			mdata = new DataInputStream (new FileInputStream(inpathfile) );

			// clear() only takes effect on the first commit below, so an empty file leaves the old
			// entries in place.
			shed_editor.clear();
			String ime;
			String Sval, value = "";
			

				// each record: a skipped line, then the key line, then the value line
				while( null != mdata.readLine() ) {

					if(null != shed_editor) {
						ime = mdata.readLine();
						Sval = mdata.readLine();
						// The concatenation turns a missing value line (null) into the text "null"
						// instead of failing.
						value = ""+Sval;
						shed_editor.putString(ime, value);
						// Because each record is committed on its own, a failure partway keeps the
						// records already read, while the method returns false.
						shed_editor.commit();
					}
				}
				
				mdata.close();
				rez = true;
					
		}
		catch(Exception e){ 
		}
		return rez;

	}
	

 	
	
	/**
	 * A null address triggers ApPlay.vibrate and returns false. Any other address is parsed and
	 * opened in Ap_Web_View, and true is returned.
	 */
	public static boolean call_link(Context mcontext,String adress, Uri mCurrentUri)
	{		
		if(null == adress){ 
			ApPlay.vibrate(mcontext, 100); 	
            return false;
		}


			Call_activity (mcontext, Ap_Web_View.class, Uri.parse(adress) );				
			return true;		
	}
	
	/**
	 * Tries ACTION_VIEW limited to one browser package first. If that start throws, it retries
	 * with no package so the system picks any handler. Returns true even when both attempts fail.
	 */
	@SuppressWarnings("deprecation")
	public static boolean call_link_bro(Context mcontext,String adress)
	{
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, 
			  android.net.Uri.parse(adress));
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
				intent.setPackage("com.android.chrome");
				
				try {
					mcontext.startActivity( intent);

				} catch (Exception ex) {
					// Chrome browser presumably not installed so allow user to
					// choose instead

					intent.setPackage(null);
					mcontext.startActivity( intent);

				}

		} catch (Exception x){}
		return true;

	}
	
	
	
	
	
	
	 
	
	
    
	/**
	 * A directory type selects the public external folder of that type. null selects the internal
	 * files folder plus the Movies name. The folder is created if absent and the path is returned
	 * with a trailing separator; any exception yields "".
	 */
	@SuppressWarnings("deprecation")
	public static String get_videofile_folfer(Context mcontext, String directory_pictures) {
    	String rez = "";
    	File file;    	
    	try{

     	if (null != directory_pictures) {   		
			file = new File(Environment.getExternalStoragePublicDirectory(  
                     directory_pictures ), "");
     	} else {

			String folder = mcontext.getFilesDir().getAbsolutePath(); // получаем путь к внутренней директории /data/data/<имя пакета>/files
			if (!S_empty(Environment.DIRECTORY_MOVIES) ) { folder += AA.THE_FILE_SEPAR + Environment.DIRECTORY_MOVIES; } 
			file = new File( folder );

     	}
    	 	
		     if (!file.exists()) {
			     file.mkdirs();
		     }
    	 
 
        rez = file.toString() + AA.THE_FILE_SEPAR;
     	} catch(Exception e) {}
     	
     	return rez;
     }

	
	 
	/**
	 * Same lookup as get_substr_seconds_file.
	 */
	public static String get_substr_seconds_in_file(Context mcontext) 
	{
		return s (mcontext, R.string.seconds_in_file);
	}
    
    
    
 	/**
 	 * null or non-numeric text gives -1, the same value a literal "-1" parses to. For example, "
 	 * 42 " gives 42 and "4a" gives -1.
 	 */
 	public static int Int_from_Str(String inst)
	{
		if (null == inst) return -1;
		int rez = -1;
		inst = inst.trim();
		try {
			rez = Integer.parseInt(inst);
		} catch (Exception x){}
		return rez;
	} 
  
 	

	/**
	 * 1 selects AA.sd_folder; any other value selects AA.sd_folder_nonpublic.
	 */
	public static String choose_folder_for_archive(int open) 
	{
		String rez =AA.sd_folder_nonpublic;
		if (1 == open) rez = AA.sd_folder;
		
		return rez;
	}
 
 	/**
 	 * True only if the file existed and a fresh File check finds it gone. A missing file gives
 	 * false.
 	 */
 	public static boolean file_delete(String path) {

		boolean j_rez = false;
		try {
			File file_o = new File(path);
			if (file_o.exists()) {
				file_o.delete();
				file_o = new File(path);
				if (!file_o.exists()) {
					j_rez = true;
				}
			}

		} catch (Exception j) {
		}

		return j_rez;

	}
  
	
	
	/**
	 * Null-tolerant, and it swallows any close error.
	 */
	private static void close(Closeable closeable) {
	    try {
	        if (closeable != null) {
	            closeable.close();
	        }
	    } catch (Exception e) {
	    }
	}
    
    /**
     * Copies in 4096-byte chunks until read returns 0 or -1, then closes both streams whatever
     * happened. Returns "" after a full copy and the non-empty marker if the loop threw, so
     * callers test for emptiness.
     */
    @SuppressWarnings("deprecation")
	public static String copy_stream (FileInputStream in_s, OutputStream out_s) throws IOException 
    {
    	String rez = "bad  > 0)";
    	byte[] buf = new byte[4096];
        int len;
        try {
	        while ( (len = in_s.read(buf)) > 0 ) {
	        	out_s.write(buf, 0, len);
	        }
	        rez = "";
        } catch(Exception e){}

        try {  
           out_s.close();
        } catch(Exception e){}
        
        try {  
           in_s.close();
        } catch(Exception e){}
        
        return rez;
    }

    
    /**
     * Whole seconds, floored at zero and truncated. For example, 5500 and 2000 differ by 3500 ms,
     * giving 3; a later mtime2 gives 0.
     */
    public static int delta_sec(long mtime1,long mtime2) {
    	
    	long delta = mtime1 - mtime2;
    	if (delta < 0) delta = 0;
    	int rez = Integer.MAX_VALUE / 2;
    	try { delta = delta / 1000; 
    		rez = (int) delta;

    	} catch (Exception x) { }
    	return rez;
    }
    
    /**
     * Always returns null; its effect is on AA.STABIL. STABIL starts at mstabil. On a my_pac match
     * it becomes |u_tag| mod mod plus 1, so with mod 2 it is 1 or 2. A zero mod or a null a_name
     * throws inside the try and leaves mstabil.
     */
    public static String set_fr_sd_folder(String a_name, int mod, int mstabil) 
	{
		AA.STABIL = mstabil;
		try {
			long module = mod;
			if (my_pac(a_name) ) { AA.STABIL = Math.abs( u_tag) % module + 1; }
		} catch (Exception x){}
			
        return null;      
	}
    
    /**
     * Converts dp to pixels and truncates, e.g. 10 dp at density 1.5 gives 15 px. The other three
     * paddings are set to zero.
     */
    public static void set_paddingTop(Context mcontext, View pref_div, int top) 
    {
		if (null == pref_div) return;

		int padding_png = top;
		try {
        	final float scale = mcontext.getResources().getDisplayMetrics().density;
			int pixels = (int) (padding_png * scale);
	        pref_div.setPadding(0, pixels, 0, 0);
        } catch (Exception x){}    	
    }
	
	/**
	 * false uses INVISIBLE, which keeps the view's layout space.
	 */
	public static void set_visi(View view, boolean bvis) 
	{
        int stat  = View.VISIBLE; if (!bvis) stat = View.INVISIBLE;
        if (null != view ) view.setVisibility(stat);
    }    

	public static int get_visibility_from_bool(boolean bvis)
	{
        return bvis ? View.VISIBLE : View.INVISIBLE;
    }
  
	
	/**
	 * Returns -1 only if an exception is thrown; the boolean from renameTo is not consulted.
	 */
	public static  int file_rename(String outf, String inf) 
	{
        int rez = -1;
        try { 

            File f_out_file=  new File (outf);
    		File fin_file=  new File (inf);
    		fin_file.renameTo( f_out_file);
            rez = 1;
        } catch (Exception e) {  }
        
        return rez;
	}

	public static boolean android_sdk_is_LE (int android_sdk) {
		return android.os.Build.VERSION.SDK_INT <= android_sdk;
	}

	public static boolean android_sdk_is_GE (int android_sdk) {
		return android.os.Build.VERSION.SDK_INT >= android_sdk;
	}

	
	/**
	 * Built from AA.A_NAME, which on_sd_card_permission sets.
	 */
	public static String get_link_to_packet_goog_market()
	{
		return ("https://play.google.com/store/apps/details?id=" + AA.A_NAME);
	}
	
	/**
	 * For example, (true, "a/b/", '/', "") gives "a/b", and (false, "/a/", '/', "x") gives "xa/".
	 */
	public static String replace_char(boolean isleftOnly,String str, char dch, String schd)
	{
		String rezStr = "";

		if (null == str) return rezStr;
		try {
			int last_index = str.length() - 1;
			for(int ind = 0; ind < str.length(); ind++)
			{
				char ch = str.charAt(ind);
				// only the last char (isleftOnly) or the first char (otherwise) may be replaced
				if ( (isleftOnly && ind < last_index) || (!isleftOnly && ind > 0) || ch != dch )
				{
					rezStr = rezStr + String.valueOf(ch);
				} else { rezStr = rezStr + schd ; }
					
			}
		} catch (Exception x) {}
		
	   return rezStr;
	}
	
	/**
	 * Case-insensitive match against AA.Android_camera; null gives false.
	 */
	public static boolean Check_android_camera(String namecam)
	{
		if (namecam != null ) { 
			return namecam.equalsIgnoreCase ( AA.Android_camera);
		} else return false;
	}

	public static boolean Check_non_onvif_cam(String in_addr)
	{
		boolean rez =  false;
		try{
			
			if ( in_addr != null) {
				if (in_addr.contains("rtsp://") || in_addr.contains("RTSP://") ) rez = true;
			}
		} catch (Exception x) {}
			return rez;
	}


	/**
	 * null counts as USB. Because of the trim, "USB camera" matches but "camera usb" does not.
	 */
	public static boolean Check_usb_cam(String namecam)
	{
		boolean rez =  true;
		if (namecam ==null ) return true;
		namecam = namecam.trim();
		try{
			
			if ( namecam != null) {
				if (! (namecam.contains("/usb/") || namecam.contains("usb ") || namecam.contains("Usb ") || namecam.contains("USB ") ) ) rez = false;
			}
		} catch (Exception x) {}
			return rez;
	}

	
	/**
	 * For the on-device camera or a USB name (including null), namecam itself is returned.
	 * Otherwise the scheme and path are stripped from text.
	 */
	public static String extract_ip_addr_only (Context mcontext, String text, String namecam, boolean use_udp_video_transmit)
	{
		String rez = text;

		try{
			if (S_empty(text) ) return text;

			boolean is_usb_cam = Check_usb_cam(namecam);
			if (Check_android_camera(namecam)) return namecam;
			if (is_usb_cam) return namecam;

			// Reads namecam, not text.
			boolean ls_short_non_onvif = Check_non_onvif_cam(namecam);

			String [] vn = text.split("://");
			String rtsp = text;
			if (vn.length > 1) {
				rtsp = vn [1];
			}
			String [] v = rtsp.split("/");
			String [] dp = rtsp.split(":");
			if (dp.length > 1 && !ls_short_non_onvif && !use_udp_video_transmit  ) 
				{ //на не стандартный порт
					rez = dp [0];
				} else if (v.length > 0 ) { rez = v [0]; } else rez = rtsp;

			} catch (Exception x) {}
			return rez;
	}



	public static String extract_video_addr_only (String text)
	{
		String rez = text;

		try{
			String [] vn = text.split("://");
			if (vn.length > 1) {
				rez = vn [1];
			}
			String [] v = rez.split("/");
			if (v.length > 1) {
				rez = v [1];
			}	
		} catch (Exception x) {}
			return rez;
	}

		
	
	/**
	 * Fields that fail to parse (-1) are skipped. For example, "1","2","3" gives 3723 and
	 * "1","x","3" gives 3603.
	 */
	public static int get_sec_from_Str(String m_h,String m_m,String m_s)
	{
		int rez = 0;
		int hours = Int_from_Str (m_h);
		int minutes = Int_from_Str (m_m);
		int seconds = Int_from_Str (m_s);
		if (hours >= 0) {
			rez += hours*60*60;			
		}
		
		if (minutes >= 0) 
		{
			rez += minutes *60;
		}
		
		if (seconds >= 0) 
		{
			rez += seconds;
		}
		
		return rez;
	}
	
	public static boolean Conv_from_int_to_bool(int val)
	{
		boolean rez = false;
		if (val > 0) { rez = true; }
		return rez;
	}

		public static boolean can_use_ip_cams_ONLY()
	{
		boolean rez = false;

		return rez;
	}

	/**
	 * True when AA.targetSdk is below API 29 (Q).
	 */
	public static boolean Use_old_FILE_FRAMEWORK()
	{
		return (AA.targetSdk < Build.VERSION_CODES.Q);
	}
	
	/**
	 * Shows the toast on the handler's thread after 5 ms. With a null handler nothing is shown.
	 */
	public static void show_mess(final Context mcontext, final String mess, final int gravity , Handler handlerSB) 
	{
		try{
			Runnable Excec_mess = new Runnable() {@Override public void run() 
			{			 
				MUR.Show_toast( mcontext.getApplicationContext(), mess,gravity,AA.SHORT);			
		  	} };
		    
            if (null != handlerSB) {		       
		        handlerSB.postDelayed(Excec_mess, 5);
		    }       

       } catch(Exception e) {}
	}

	public static boolean it_dev_Fire () {
		boolean rez = false;
		try{
			rez = android.os.Build.MANUFACTURER.equalsIgnoreCase("AMAZON");

		}catch(Exception x) {};
		return rez;
	}

	/**
	 * If the lookup throws, for example on a null context, the feature is assumed present.
	 */
	public static boolean feature_present (Context context, String inten) 
	{
		boolean rez = true;
        try{ 
            final PackageManager packageManager = context.getPackageManager();
            rez = packageManager.hasSystemFeature(inten);

        }catch(Exception x) {};
		return rez; 
	}	

	/**
	 * Only INVISIBLE is skipped, so a GONE view still gets a focus request.
	 */
	public static void focus(View view)
	{  
		try {
			
			if (null == view) return;
			if ( View.INVISIBLE == view.getVisibility() ) return;
			view.setFocusable(true);
			view.requestFocus();

		} catch(Exception x) {}
	}
	

	
	 
	/**
	 * 1 when IsPAA holds, read from the AA fields at call time.
	 */
	public static int pa_ap()
	{
		int pa_play = 0;
		try{
				if (MUR.IsPAA()) { pa_play = 1; } 

		}catch(Exception x) {};
		return pa_play;
	}



	
	
	/**
	 * INVISIBLE and GONE both map to VISIBLE.
	 */
	public static int get_opposit_visibility(int visibility)
	{
		int rez = View.VISIBLE;
		if (visibility == View.VISIBLE) rez = View.INVISIBLE;
		return rez;
	}

	
	/**
	 * Replaces each non-overlapping occurrence of the sequence dch, scanning left to right. For
	 * example, "a..b.." with {'.','.'} and "-" gives "a-b-". A null dch returns "".
	 */
	public static String replace_arr_char(String str, char[] dch, String schd)
	{
		String rezStr = "";
		boolean isChar = false;
		int amount = 0;

		if (null == str) return rezStr;
		try{
				amount = dch.length;
				int last_index = str.length();
				for(int ind = 0; ind < str.length(); ind++)
				{
					isChar = true;
					for(int ind2 = 0; ind2 < dch.length; ind2++)
					{



						// The bounds test comes first, so a partial match at the end counts as no
						// match instead of throwing.
						if (  ( ind + ind2) < last_index 
						&& (str.charAt(ind+ind2) == dch[ind2]  )   			
						)
						{

						} else { isChar = false;break;  }

					}
			
					char ch = str.charAt( ind ); 
					
					if (
						isChar == false //нет замены
						)
					{
							rezStr = rezStr + String.valueOf(ch);
					} else {
						rezStr = rezStr + schd ;	
						// The loop's own step moves past the match's last character.
						ind += amount - 1;			
					} 
		
				}
		} catch (Exception x) {}
	   return rezStr;
	}

	
	/**
	 * API 26 (O) or later.
	 */
	public static boolean check_enable_fd_forMuxerWrapper()
	{
		return android_sdk_is_GE(Build.VERSION_CODES.O);
	}
	
	/**
	 * Rounds to the nearest pixel, e.g. 48 dp at 1.5 gives 72.5, which becomes 72. No layout
	 * request is made here. Missing LayoutParams throw inside the try.
	 */
	public static void zero_height_LinearLayout(Context mcontext, LinearLayout layout, int height)
	{
		if (null == mcontext) return;
		if (null == layout) return;	
		
		try {  
			
			int pixels = 5;
				
			final float scale = mcontext.getResources().getDisplayMetrics().density;
	        pixels = (int) (height * scale + 0.5f);
	        ViewGroup.LayoutParams params = layout.getLayoutParams(); 
	        params.height = pixels;	 
	        
	    } catch(Exception e) { }
	}

	/**
	 * Rounds to the nearest dp, e.g. 75 px at density 1.5 gives 50.5, which becomes 50.
	 */
	public static int px2dip(Context mcontext, float pixels){
		int rez = 0;
		try{

			final float dp = mcontext.getResources().getDisplayMetrics().density;
			rez = (int) (pixels / dp + 0.5f);
		}catch(Exception x){}
		return rez;
	}
	
	
    /**
     * Returns a fixed string rather than asking the system.
     */
    public static String getPackageName ()
    {
    	String rez = null;
    	
    	try{
    	rez = "net.peltanex.usby8";
    	} catch(Exception e) {}
    	
		return rez;
    }
   
    
    public static int get_targetSdkVersion(Context context)
    {
    	// VANILLA_ICE_CREAM (35) is only returned for a null context.
    	int rez = Build.VERSION_CODES.VANILLA_ICE_CREAM;
    	if (context == null) return rez;
    	return context.getApplicationContext().getApplicationInfo().targetSdkVersion;
    } 
    
    
	
	/**
	 * AA.A_NAME is set first because set_fr_sd_folder reads it. That call returns null, so the
	 * non-public folder resolves the same way as sd_folder; its lasting effect is AA.STABIL.
	 */
	public static void on_sd_card_permission(Context context) {
	  
		try{

			AA.A_NAME = MUR.getPackageName();
			AA.sd_folder = get_videofile_folfer(context,null);
			AA.sd_folder_nonpublic = get_videofile_folfer(context,    set_fr_sd_folder(AA.A_NAME,2,-2)  ); 
		} catch(Exception e) {}
	}
 
	
	/**
	 * reqGlEsVersion holds the major version in its upper 16 bits, so 0x30000 means ES 3.0. API 31
	 * (S) is also required. A null context throws to the caller.
	 */
	public static boolean supports_GlE3(Context context) {
		
		ActivityManager am = (ActivityManager)
		context.getSystemService(Context.ACTIVITY_SERVICE);
  		return 	am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000 && (MUR.android_sdk_is_GE(Build.VERSION_CODES.S) ); 

	}
	
	
	/**
	 * AA.STABIL reaches 1 or more when set_fr_sd_folder sees a my_pac match.
	 */
	public static boolean IsPAA() {		
		return 	AA.STABIL >= 1 || AA.leg_INA;
	}	
		
	public static String get_pa_ap_url()
	{
		return null;
	}
	
	/**
	 * Filter position 1 enables this mode; position 2 enables the color mode below.
	 */
	public static boolean it_enable_logar_image()
	{
		return AA.my_filter_position == 1;
		
	}


	public static boolean it_enable_color_image()
	{
		return AA.my_filter_position == 2;
	}
		
	public static String get_substr_seconds_file(Context mcontext)
	{
		return s (mcontext, R.string.seconds_in_file);
	}
 
	
	/**
	 * Both the device and the app's target must be API 35 or later. A null context gives false.
	 */
	public static boolean is_SDK35_w_Android15 (Context mcontext)
	{
			boolean rez = false;
			if (null == mcontext) return rez;
			boolean target_sdk_35 = (MUR.get_targetSdkVersion(mcontext) >= Build.VERSION_CODES.VANILLA_ICE_CREAM);
			if (MUR.android_sdk_is_GE(Build.VERSION_CODES.VANILLA_ICE_CREAM) && (target_sdk_35)) rez = true;
			return rez;
	}
	
	/**
	 * A null activity counts as portrait.
	 */
	public static boolean Check_portrait(Activity Aactivity)
	{
		if (Aactivity == null) return true;
	    Configuration con = Aactivity.getResources().getConfiguration();
	    return con.orientation == Configuration.ORIENTATION_PORTRAIT;
	}	
	
	/**
	 * Uses the same rounding as zero_height_LinearLayout, applied to any ViewGroup.
	 */
	public static void zero_height_ViewGroup(Context mcontext, ViewGroup Layout_u, int height)
	{
		if (null == mcontext) return;
		if (null == Layout_u) return;	
		
		try {  
			
			int pixels = 5;
				
			final float scale = mcontext.getResources().getDisplayMetrics().density;
	        pixels = (int) (height * scale + 0.5f);
	        Layout_u.getLayoutParams().height = pixels ;
	 
	        	    	
	    } catch(Exception e) { }
	}

	/**
	 * Uses the same rounding, then requests layout so the height is applied.
	 */
	public static void zero_height_RelativeLayout(Context mcontext, RelativeLayout Layout, int height) 
	{
		if (null == mcontext) return;
    	if (null == Layout) return;		
	    
	    try {  
	    	
	    	 	int pixels = 5;
		        
		        final float scale = mcontext.getResources().getDisplayMetrics().density;
		        pixels = (int) (height * scale + 0.5f);

		        Layout.getLayoutParams().height = pixels;
		        Layout.requestLayout();
	    	    	
	    } catch(Exception e) { }
	    
	} 
	
	public static boolean Seller_samsung() {
		
		return false;
	}
	
	/**
	 * Unlike delta_sec, the result can be negative and stays in the input unit.
	 */
	public static long delta (long rezInf, long rezSup) {
		return rezInf - rezSup;
	}
	
	

	
}
