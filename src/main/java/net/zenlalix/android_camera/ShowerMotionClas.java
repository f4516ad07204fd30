/*
 * Draws motion rectangles as red image views placed over a RelativeLayout. The target area is the
 * layout's own size, or all_rect when one is given, with its right and bottom taken as inclusive.
 * createimageView scales a rectangle from the caller's zoomed coordinate space into that area and
 * offsets it by the area's top-left corner. clear removes the views added so far, and the first
 * rectangle uses a different drawable from the rest.
 */
package net.zenlalix.android_camera;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.zenlalix.encoder.Logs;
import net.peltanex.usby8.R;

public class ShowerMotionClas {
    RelativeLayout relativeLayoutlayout;
    ArrayList<ImageView> ImageList = new ArrayList<>();
    Rect all_rect;
    Context context = null;
    /**
     * Size and top-left corner of the drawing area, set once in the constructor; yes_landscape is
     * true when the area is wider than tall.
     */
    int WIDTH_SCREEN,HEIGHT_SCREEN,TOP,LEFT;boolean yes_landscape=false;

    public ShowerMotionClas(RelativeLayout where_view_, Rect all_rect, Context context_) {
        Logs.save(1);
        this.relativeLayoutlayout = where_view_;
        this.all_rect = all_rect;
        LEFT = 0;
        TOP = 0;
        WIDTH_SCREEN = where_view_.getWidth();
        HEIGHT_SCREEN = where_view_.getHeight();
        if(all_rect!=null) {
            LEFT = all_rect.left;
            TOP = all_rect.top;
            // Adds 1 because right and bottom are treated as inclusive: left 0 and right 1079 give
            // 1080.
            WIDTH_SCREEN = all_rect.right-all_rect.left+1;
            HEIGHT_SCREEN = all_rect.bottom-all_rect.top+1;
        }
        yes_landscape = WIDTH_SCREEN>HEIGHT_SCREEN;
        this.context = context_;
        Logs.save(-1);
    }

    /**
     * Removes from the layout each view this object added and forgets them; exceptions are
     * ignored.
     */
    public void clear() {
        if(relativeLayoutlayout==null) {
            Logs.save(1);
            return;
        }
        try {
            for(ImageView img:ImageList) {
                if(relativeLayoutlayout!=null) relativeLayoutlayout.removeView(img);
            }
            ImageList.clear();
        }
        catch (Exception e) {
        }
    }

    /**
     * Coordinates are in a space zoomed_w by zoomed_h and are scaled separately on each axis. With
     * a 1080-wide area and zoomed_w 210, x 20 becomes 20*1080/210 = 102 before LEFT is added;
     * scaled values are truncated toward zero.
     */
    public void createimageView(int index, int absolute_x2, int absolute_y2, int absolute_w2, int absolute_h2, int zoomed_w, int zoomed_h) {
        if(relativeLayoutlayout==null) return;
        int image_id= R.drawable.rrect_red_a;
        if(index>0) image_id= R.drawable.rrect_red_small;
        ImageView imageView;
        imageView = new ImageView(context);
        imageView.setImageDrawable(context.getResources().getDrawable(image_id));
        float  coef_x;
        float  coef_y;
        int x2,y2,w2,h2;
        {
            x2 = absolute_x2;
            y2 = absolute_y2;
            w2 = absolute_w2;
            h2 = absolute_h2;
        }
        coef_x = 1f*WIDTH_SCREEN/zoomed_w;
        coef_y = 1f*HEIGHT_SCREEN/zoomed_h;
        // Float division by zero above gives infinity rather than throwing, and this return comes
        // before any scaled value is used, so no view is added.
        if(zoomed_w==0||zoomed_h==0) return;
        w2 = do_scale(w2,coef_x);
        h2 = do_scale(h2,coef_y);
        x2 = do_scale(x2,coef_x);
        y2 = do_scale(y2,coef_y);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(w2, h2);
        imageView.setY(y2+TOP);
        imageView.setX(x2+LEFT);
        imageView.setLayoutParams(param);
        ImageList.add(imageView);
        if(relativeLayoutlayout!=null) relativeLayoutlayout.addView(imageView);

    }
    private int do_scale(int value, float coef) {
        return (int)(value*coef);
    }
}
