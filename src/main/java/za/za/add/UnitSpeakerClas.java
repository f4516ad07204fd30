/*
 * Marks which captions of a fixed list have been seen, ignoring case. Once every caption is marked
 * and check_full has run, check_zapret returns true for the first caption.
 */
package za.za.add;

public class UnitSpeakerClas {
	public String caption_arr[];
	int exists_arr[];
	boolean yes_full= false;
	
	public UnitSpeakerClas(String caption_arr[]) {
		this.caption_arr= caption_arr;
		if (caption_arr!= null) {
			exists_arr= new int[caption_arr.length];
		}
	}
	/**
	 * Only the first equal caption is marked, and caption_arr must not be null.
	 */
	public void check_name(String name) {
		for(int i=0;i<caption_arr.length;i++) {
			if (caption_arr[i].equalsIgnoreCase(name)) {
				exists_arr[i]= 1;
				return;
			}
		}
	}
	
	public void check_full() {
		yes_full= do_check_full();
	}
	
	private boolean do_check_full() {
		for(int i=0;i<exists_arr.length;i++) {
			if (exists_arr[i]== 0) return false;
		}
		return true;
	}
	
	public boolean check_zapret(String name) {
		if (yes_full && (name!= null)) {
			if (name.equalsIgnoreCase(caption_arr[0])) return true;
		}
		return false;
	}
}
