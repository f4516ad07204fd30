package am.am.archive;

import android.graphics.Typeface;
import android.widget.RadioButton;

public class MeRadioGrupClass
{
	public MeRadioGrupClass(RadioButton [] arr)
	{
		this.rb_arr = arr;
		// The field is static, so every new instance overwrites the count shared by all instances.
		this.NUM_MAX_cn_RadioButton = arr.length;
	}
	//--------------
	RadioButton [] rb_arr;
	static int NUM_MAX_cn_RadioButton = 0;
	//--------------
	public void setup_RadioButton_arr(int nem)
	{
		for (int i = 0; i < rb_arr.length; i++)
		{
			try
			{
			 if (rb_arr[i] != null)
			 {
				// Checks only index nem and unchecks the rest. An out-of-range nem leaves every
				// button unchecked.
				boolean m = i == nem ? true : false;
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
		int Style_font = 0;
		int color = 0xffffffff;
		//-----
		if (b)
		{
			Style_font = Typeface.BOLD;
			// The checked button gets bold black text. The others get plain white text.
			color = 0xff000000;
		}
		radioButton.setTypeface(null, Style_font);
		radioButton.setTextColor(color);
	}
	//-------------
	public int get_checked_RadioButton()
	{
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
		// Returns 0 when nothing is checked, which is indistinguishable from the first button
		// being checked.
		return ret;
	}
	//--------------
}
