/*
 * Builds the same vertical SeekBar as its sibling, but the inversion sits in the touch handler:
 * setProgress stores the value as given, and touches pass max minus the scaled touch height. Drags
 * behave the same in both classes, but here setProgress(30) with max 100 stores 30 rather than 70.
 * Sizing, measuring and drawing swap width and height and rotate the canvas in the same way.
 */
package ab.ab.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import net.zenlalix.encoder.Logs;

public class VerticalSeekBarTop extends SeekBar {
    /**
     * Static, and separate from the sibling class's field: it starts at 1, becomes 2 once any
     * instance's onSizeChanged runs, and is handed to Logs.save on each setProgress.
     */
    public static int start_prep=1;

//==============================================================
    public VerticalSeekBarTop(Context context) {
        super(context);
    }

    public VerticalSeekBarTop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBarTop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

// width and height are swapped because the bar is drawn rotated
//=============================================================
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        start_prep=2;
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public synchronized void setProgress(int progress) {
        Logs.save( start_prep);
        Logs.save(1);
        super.setProgress(progress);
        Logs.save(-11);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public synchronized int getProgress() {
        Logs.save(2);
    	return super.getProgress();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        Logs.save(11);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        Logs.save(-11);
    }

    protected void onDraw(Canvas c) {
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

                Logs.save(2);
                // With max 100, height 400 and y 100, this passes 100 minus 25, so 75, and the top
                // edge gives max.
                setProgress(getMax()-(int) ((getMax()) * event.getY() / getHeight()));
                Logs.save(-2);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Every action reaching here while the bar is enabled is consumed, including cancel and
        // actions the switch skips; a disabled bar returns false.
        return true;
    }
//==============================================================
  
}//class
