/*
 * Holds a public static switch, USE_IN_APP, which starts true, and a constructor that takes an
 * InterClas and has an empty body.
 */
package b.in_apps;

import za.za.core.InterClas;

public class In_appUnit
{
	//-----------------------------------------------------------------
	public static boolean USE_IN_APP = true; // switch for using In-Apps
	//-----------------------------------------------------------------

	public In_appUnit(InterClas frm)
	{
	}
    //------------------------------------------
}
