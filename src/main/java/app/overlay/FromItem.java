/*
 * Holds two constructor-set ints and a counter that starts at zero.
 */
package app.overlay;

public class FromItem {
    int what_type = 0;
    int show_value = 0;
    int counter = 0;

    public FromItem(int what_type, int show_value) {
        this.what_type = what_type;
        this.show_value = show_value;
    }

}
