/*
 * Builds an auto-rotating image slideshow inside a given ViewFlipper. The constructor picks one
 * entry of the static TITLES_of_TABS table by index, and init adds one ImageView per drawable in
 * that entry and then starts flipping every 1200 ms. stop and hide only halt the rotation and
 * leave the added views in place.
 */
package za.za.add;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import net.peltanex.usby8.R;

public class SliderShow {
	ViewFlipper myViewFlipper;
	 int index_of_TITLES_of_TABS; 
	 Context context;
		int FlipInterval= 1200; 
		/**
		 * Each array is one slide set; a resource repeated back to back stays on screen for two
		 * intervals.
		 */
		public static int[] images_0= {R.drawable.bt_microphone, R.drawable.bt_microphone,};
		public static int[] images_1= {R.drawable.bt_web_cam,R.drawable.bt_web_cam, R.drawable.bt_msoundcard, R.drawable.bt_msoundcard, R.drawable.bt_soundcard1z, R.drawable.bt_msoundcard3z,  };
		public static int[] images_2= {R.drawable.bt_wired_mic, R.drawable.bt_wired_mic, R.drawable.bt_wired2, R.drawable.bt_wired2};	
		public static int[] images_3= {R.drawable.bt_twsz,R.drawable.bt_tws2, R.drawable.bt_tws2, R.drawable.bt_microphone, R.drawable.bt_microphone};		
		Dialog dialog= null;
		
		
		/**
		 * The position in this table is the index passed to the constructor, from 0 to 3.
		 */
		public static final MeSliderUnitClas[] TITLES_of_TABS= new MeSliderUnitClas[] {
			new MeSliderUnitClas(images_0),
			new MeSliderUnitClas(images_1),
			new MeSliderUnitClas(images_2),
			new MeSliderUnitClas(images_3),
		};
	 public SliderShow(Context context, ViewFlipper myViewFlipper, int index_of_TITLES_of_TABS) { 
		 this.myViewFlipper = myViewFlipper;
		 this.index_of_TITLES_of_TABS= index_of_TITLES_of_TABS;
		 this.context= context;
		 init();
	 }
	 private void init() { 
		
    	if (myViewFlipper== null) return;
		// An index past the table or a null flipper leaves the view untouched; a negative index is
		// not checked and throws. Example: index 1 adds six images, so one full cycle takes 6 ×
		// 1200 = 7200 ms.
		if (index_of_TITLES_of_TABS>= TITLES_of_TABS.length) return;
		
		int[] pic_arr= TITLES_of_TABS[index_of_TITLES_of_TABS].pic_arr;


		for(int i=0;i<pic_arr.length;i++) {
			ImageView imageView = new ImageView(context);
			int pic= pic_arr[i];
			imageView.setImageResource(pic);
			myViewFlipper.addView(imageView);
			}
		myViewFlipper.setFlipInterval(FlipInterval);
		myViewFlipper.setAutoStart(true);

		myViewFlipper.startFlipping();
		} 
	
	 public void stop() {
		 if (myViewFlipper!= null) {
			 myViewFlipper.stopFlipping();
		 }
	 }
	 
	 /**
	  * Does the same as stop, but any exception from the flipper is swallowed.
	  */
	 public void hide() {
		 try {
			 if (myViewFlipper!= null) {
				 myViewFlipper.stopFlipping();
			 }
		 } catch (Exception e) {};
		 
	 }
}
