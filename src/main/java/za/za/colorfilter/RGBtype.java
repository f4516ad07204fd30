package za.za.colorfilter;

public class RGBtype {   // one colour of the false-colour palette
    public int r;
    public int g;
    public int b;

    public void set_rgb(int r0, int g0, int b0) {
        r = r0;
        g = g0;
        b = b0;
    }

    public void set_rgb(RGBtype w) {
        set_rgb(w.r, w.g, w.b);
    }
}
