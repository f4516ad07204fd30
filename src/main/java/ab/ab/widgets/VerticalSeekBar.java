/*
 * Makes the stock SeekBar vertical: measuring and sizing hand the parent swapped width and height,
 * and drawing turns the canvas a quarter turn so the bar runs from bottom to top. setProgress
 * stores max minus the value it gets, for touches and calls from code alike, then re-runs the size
 * callback for the new progress.
 */
package ab.ab.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import net.zenlalix.encoder.Logs;

public class VerticalSeekBar extends SeekBar {
    /**
     * Static, so one value is shared by all instances: it starts at 1 and becomes 0 once any
     * instance's onSizeChanged runs.
     */
    public static int start_prep=1;

//==============================================================
    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

// width and height are swapped because the bar is drawn rotated
//=============================================================
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        start_prep=0;
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public synchronized void setProgress(int progress) {
    	 Logs.save( start_prep);
        progress=getMax()-progress;                 //this revert to top
    	  Logs.save(2);
        super.setProgress(progress);
        Logs.save(-2);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public synchronized int getProgress() {
    	 Logs.save(1);
    	return super.getProgress();  
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        Logs.save(3);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        Logs.save(-3);
    }

    protected void onDraw(Canvas c) {
        // After translate and then rotate, a point the parent draws at x appears at height
        // getHeight() minus x, so progress 0 sits at the bottom and max at the top.
        c.rotate(-90);
        Logs.save(0);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            	 Logs.save(11);
                // With max 100, height 400 and a touch at y 100, this passes 25, which setProgress
                // stores as 75, so touching the top edge gives max.
                setProgress((int) ((getMax()) * event.getY() / getHeight()));
                Logs.save(-11);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return true;
    }
//==============================================================
  
}//class
