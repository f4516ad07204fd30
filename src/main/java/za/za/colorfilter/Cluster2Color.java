/*
 * Holds one cluster's color range at a time: set_r1r2_g1g2_b1b2 picks a start color (r1, g1, b1)
 * and an end color (r2, g2, b2) by cluster index, and get_RGB_for_pixel interpolates inside that
 * range for a grey level. The six fields are shared state, so every interpolation uses the range
 * set by the latest set_r1r2_g1g2_b1b2 call. FindClusters selects each cluster's range before
 * coloring that cluster's levels.
 */
package za.za.colorfilter;

//sets particular color ranges to clusters by their index
public class Cluster2Color {
public   int MaxGray255 = 255;
    public int r1;
    public int g1;
    public int b1;
    public int r2;
    public int g2;
    public int b2;

    /**
     * Indexes 0 to 5 choose fixed ranges, and any other index gets the same range as index 4.
     * Returns the start color; get_right_rgb gives the end.
     */
    public RGBtype set_r1r2_g1g2_b1b2(int cn_cluster){
        RGBtype w = new RGBtype();
        switch (cn_cluster) {
            case 0:  fiolent(); break;
            case 1:  lblue(); break;
            case 2:  green(); break;
            case 3:  yellow(); break;
            case 4:  orange(); break;
            case 5:  white(); break;
            default: orange();
        }
        w.set_rgb(r1, g1, b1);
        return w;
    }

    public RGBtype get_right_rgb(){
        RGBtype w = new RGBtype();
        w.set_rgb(r2, g2, b2);
        return w;
    }

    private void black(){
        final int sp = 84;
        int val = 0x3f; //63
        r1 = val;
        g1 = val;
        b1 = val;
        r2 = r1 + sp;
        g2 = g1 + sp;
        b2 = b1 + sp;
    }

    private void lblue(){
        final int sp = 62;
        r1 = 64;
        g1 = 191;
        b1 = MaxGray255 - 4;
        r2 = r1 + sp;
        g2 = g1 + sp;
        b2 = MaxGray255;
    }

    private void green(){
        final int sp = 64;
        r1 = 1;
        g1 = 179;
        b1 = 1;
        r2 = r1 + sp;
        g2 = g1 + sp;
        b2 = b1 + sp;
    }

    private void yellow(){
        final int sp = 64;
        r1 = MaxGray255 - 2;
        g1 = 190;
        b1 = 1;
        r2 = MaxGray255;
        g2 = g1 + sp;
        b2 = b1 + sp;
    }

    private void orange(){
        r1 = 227;
        g1 = 122;
        b1 = 82;
        final int sp = 64;
        r2 = MaxGray255;
        g2 = g1 + sp;
        b2 = b1 + sp;
    }

    private void red(){
        r1 = 180;
        g1 = 1;
        b1 = 1;
        final int sp = 48;
        r2 = r1 + sp;
        g2 = g1 + sp;
        b2 = b1 + sp;
    }

    private void white(){
        r1 = 220;
        g1 = 220;
        b1 = 1;
        r2 = 255;
        g2 = 255;
        b2 = 255;
    }

    private void fiolent(){
        final int sp = 60;
        r1 = 128;
        g1 = 0;
        b1 = MaxGray255;
        r2 = r1 + sp;
        g2 = sp;
        b2 = b1;
    }

    public RGBtype  get_RGB_for_pixel(int v, int right0, int right, RGBtype last_RGB){

        RGBtype w = new RGBtype();
        // The span includes both ends and is raised to at least 1, so an empty or inverted span
        // never divides by zero.
        int range = right - right0 + 1;
        if(range <= 0)
            range = 1;

        float k = (float)(v - right0) / (float)range;
        // Squaring makes the color move slowly near the left border and faster toward the right.
        // Example: right0 0, right 48, v 24 gives range 49, k ≈ 0.49 squared ≈ 0.24. After lblue()
        // that makes red 64 + 62 × 0.24 ≈ 78.9, truncated to 78.
        k *= k;
        float redK = r1 + (r2 - r1) * k;
        // Each channel is only capped at MaxGray255 and then truncated to int by the cast.
        if(redK > MaxGray255)
            redK = MaxGray255;
        w.r = (int)redK;

        float greenK = g1 + (g2 - g1) * k;
        if(greenK > MaxGray255)
            greenK = MaxGray255;
        w.g = (int) greenK;

        float blueK = b1 + (b2 - b1) * k;
        if(blueK > MaxGray255)
            blueK = MaxGray255;
        w.b = (int) blueK;
        return w;
    }

}
