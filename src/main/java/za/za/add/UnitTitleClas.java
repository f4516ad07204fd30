/*
 * Holds a full and a short caption together with two integer values, rs_all_devs and
 * rs_comm_below.
 */
package za.za.add;

public class UnitTitleClas {
	public String caption, caption_short;
	public int rs_all_devs, rs_comm_below;
	
	public UnitTitleClas(String caption, String caption_short, int rs_all_devs, int rs_comm_below) {
		this.rs_comm_below= rs_comm_below;
		this.caption= caption;
		this.caption_short= caption_short;
		this.rs_all_devs= rs_all_devs;
	}
}
