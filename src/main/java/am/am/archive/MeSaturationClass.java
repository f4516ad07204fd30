/*
 * Keeps saturation, sharpness and hue for a UVC camera in three places: preferences, the static
 * fields of AA, and the camera of the current slot. read_satur_brit_hue loads stored values into
 * AA, setOnTouchListener wires a seek bar to one setting and starts it at the AA value, and
 * lifting the finger stores the bar's progress and pushes it to the camera. update_satur_brit_hue
 * reads only AA, so AA must be set before it is called.
 */
package am.am.archive;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import net.peltanex.usby8.R;

import za.za.core.AA;
import za.za.core.InterClas;
import za.za.core.MUR;
import za.za.core.NewCam;

public class MeSaturationClass
{
	
	/**
	 * Codes passed as INDEX to choose which setting a seek bar or update call handles.
	 */
	public static final int Saturation = 10;
	public static final int Sharpness = 20;
	public static final int Hue = 30;
	/**
	 * Default for saturation and hue when nothing is stored and after a reset.
	 */
	static int def_val = 50;
	/**
	 * Sharpness's default: 75, when no value is stored yet and after reset_satur_brit_hue_all.
	 */
	static int def_val_sharpness = 75;
	static int def_val0 = 0;
	//-----------------
	public static void read_satur_brit_hue(Context context)
	{
	try
	{
		AA.Saturation = ReadIniFile.Read_int(null, MUR.s(context, R.string.Saturation), def_val);
		AA.Sharpness = ReadIniFile.Read_int(null, MUR.s(context, R.string.Sharpness), def_val_sharpness);
		AA.Hue = ReadIniFile.Read_int(null, MUR.s(context, R.string.Hue), def_val);
	}
	catch(Exception e) {}
	}
	//-----------------
	public static void save_saturation(Context context, int val)
	{
		AA.Saturation = val;
		ReadIniFile.Save_int_pref(null, MUR.s(context, R.string.Saturation), val);
	}
	public static void save_sharpness(Context context, int val)
	{
		AA.Sharpness = val;
		ReadIniFile.Save_int_pref(null, MUR.s(context, R.string.Sharpness), val);
	}
	public static void save_hue(Context context, int val)
	{
		AA.Hue = val;
		ReadIniFile.Save_int_pref(null, MUR.s(context, R.string.Hue), val);
	}

	public static void setOnTouchListener(Context context, final SeekBar seek_bar, int INDEX)
	{
		if (seek_bar == null) return;
		seek_bar.setOnTouchListener
		( new View.OnTouchListener()
		   { @Override
			 public boolean onTouch(View v, MotionEvent event)
			 {
				return on_Touch_my_seek(context, v, event, seek_bar, INDEX);
			 }
		   }
		);
		//------------ 
		int value = get_saturation_value(INDEX);
		// An unknown INDEX gives -1, which leaves the bar's progress as it is.
		if (value >= 0) seek_bar.setProgress(value);
	}
	//-----------------------------------------------------
	private static boolean on_Touch_my_seek(Context context, View v, MotionEvent event, SeekBar seek_bar, int INDEX)
	{
		int action = event.getAction();
		// Masking drops the pointer index bits so multi-touch lifts still compare equal to
		// ACTION_UP.
		action = action & MotionEvent.ACTION_MASK;
		//----
		if (action == MotionEvent.ACTION_UP)
		{
			// Only the finger lift saves, so a drag writes preferences and the camera once rather
			// than on every move; returning false lets the SeekBar still handle the touch and move
			// its thumb.
			my_seek_Change(context, action, seek_bar, INDEX);
		}
		//-----------------------------------------------------
		return false;
	}
	//-------------------------------
	private static void my_seek_Change(Context context, int action, SeekBar seek_bar, int INDEX)
	{
		int progress = seek_bar.getProgress();
		// An INDEX other than the three codes does nothing.
		switch (INDEX)
		{
			case (Saturation):
			{
					AA.Saturation = progress;
					save_saturation(context, progress);
					update_satur_brit_hue(INDEX);
			}
			break;
			//---
			case (Sharpness):
			{
					AA.Sharpness = progress;
					save_sharpness(context, progress);
					update_satur_brit_hue(INDEX);
			}
			break;
			//---
			case (Hue):
			{
					AA.Hue = progress;
					save_hue(context, progress);
					update_satur_brit_hue(INDEX);
			}
			break;
			//---
		}
	}
	//--------------------
	private static int get_saturation_value(int INDEX)
	{
		int value =  0;
		switch (INDEX)
		{
			case (Saturation):
			{
				value = AA.Saturation;
			}
			break;
			case (Sharpness):
			{
				value = AA.Sharpness;
			}
			break;
			case (Hue):
			{
				value = AA.Hue;
			}
			break;
			default:
			{
				return -1;
			}
		}
		return value;
	}
	//----------------
	public static void reset_satur_brit_hue_all(Context context)
	{
		AA.Saturation = def_val;
		AA.Sharpness = def_val_sharpness;
		AA.Hue = def_val;
		//-----
		save_sharpness(context, def_val_sharpness);
		save_saturation(context, def_val);
		save_hue(context, def_val);
		//-----
		update_satur_brit_hue(Saturation);
		update_satur_brit_hue(Hue);
		update_satur_brit_hue(Sharpness);
	}
	//----------------
	public static void update_satur_brit_hue_all()
	{
		update_satur_brit_hue(Saturation);
		update_satur_brit_hue(Hue);
		update_satur_brit_hue(Sharpness);
	}
	//----------------
	public static void update_satur_brit_hue(int INDEX)
	{
	 try
	 {
	  // Targets the camera at InterClas.cur_position and returns silently when there is no
	  // controller, camera or open UVC handle; an unknown INDEX changes nothing.
	  int cur_position = InterClas.cur_position;
	  if (InterClas.me == null) return;
	  //-----
	  NewCam nc = InterClas.me.get_NewCamera(cur_position);
	  if (nc == null) return;
	  if (nc.mUVCCamera == null) return;
	  switch (INDEX)
	  {
			case (Saturation):
			{
				nc.mUVCCamera.setSaturation(AA.Saturation);
				break;
			}
			case (Sharpness):
			{
				nc.mUVCCamera.setSharpness(AA.Sharpness);
				break;
			}
			case (Hue):
			{
				nc.mUVCCamera.setHue(AA.Hue);
				break;
			}
	  }
	 }
	 catch(Exception e) {}
	}
	//-----------------
}
