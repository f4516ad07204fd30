/*
 * Holds a device type code with its text description.
 */
package za.za.add;

public class UnitDeviceClas {
	public int type;
	public String desc;
	
	public UnitDeviceClas(int type, String desc) {
		this.type= type;
		this.desc= desc;
	}
}
