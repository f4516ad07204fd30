/*
 * Wraps an array of UnitDeviceClas entries in one holder.
 */
package za.za.add;

public class UnitTabClas {
	public UnitDeviceClas tab[];
	
	public UnitTabClas(UnitDeviceClas tab[]) {
		this.tab= tab;
	}
}
