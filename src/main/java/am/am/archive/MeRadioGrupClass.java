/*
 * Treats a fixed array of radio buttons as one exclusive group: setup_RadioButton_arr checks the
 * button at one index, shows it bold in black and the rest in normal white text, and
 * get_checked_RadioButton reports the first checked index.
 */
package am.am.archive;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.RadioButton;

public class MeRadioGrupClass
{
	public MeRadioGrupClass(RadioButton [] arr)
	{
		this.rb_arr = arr;
		NUM_MAX_cn_RadioButton = arr.length;
	}
	//--------------
	RadioButton [] rb_arr;
	/**
	 * Static, so every new instance overwrites it with its own array length.
	 */
	static int NUM_MAX_cn_RadioButton = 0;
	//--------------
	public void setup_RadioButton_arr(int checked_index)
	{
		for (int i = 0; i < rb_arr.length; i++)
		{
			try
			{
			 if (rb_arr[i] != null)
			 {
				// Checks only checked_index and unchecks the rest. An out-of-range index leaves
				// every button unchecked.
				boolean m = i == checked_index;
				rb_arr[i].setChecked(m);
				set_controls(rb_arr[i], m);
			 }
			}
			catch (Exception e) {}
		}
	}
	//---------------
	private void set_controls(RadioButton radioButton, boolean b)
	{
		int Style_font = Typeface.NORMAL;
		int color = Color.WHITE;
		//-----
		if (b)
		{
			Style_font = Typeface.BOLD;
			color = Color.BLACK;
		}
		radioButton.setTypeface(null, Style_font);
		radioButton.setTextColor(color);
	}
	//-------------
	public int get_checked_RadioButton()
	{
		// Returns 0 when nothing is checked, the same as when the first button is.
		int ret = 0;
		for (int i = 0; i < rb_arr.length; i++)
		{
			try
			{
			 if (rb_arr[i] != null && rb_arr[i].isChecked())
			 {
				ret = i; break;
			 }
			}
			catch (Exception e) {}
		}
		return ret;
	}
	//--------------
}
