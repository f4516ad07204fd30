/*
 * Wraps one public int array, which is stored as given at construction.
 */
package za.za.add;

public class MeSliderUnitClas {

    public int[] pic_arr;

    public MeSliderUnitClas(int[] pic_arr) {
        this.pic_arr = pic_arr;
    }

}
