/*
 * Replays one animation resource on a view round after round until a time limit passes, then
 * cancels it and runs a finish callback. Each round loads a fresh Animation whose end listener
 * posts make_anim_ifNeed again after 10 ms, so the chain advances through the handler. It also
 * stops when the view is null or not VISIBLE, when the resource fails to load, or after abort.
 */
package am.am.archive;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimateClas {
    long MaxLONG = 900005L;
    Animation an = null;
    /**
     * Created together with the object, so it posts to the Looper of the constructing thread, and
     * each next round runs there.
     */
    final Handler mHandler = new Handler();
    Context mcontext;
    int animation_res_id;
    static int err;
    long duration_msec;
    long start_tick = 0;
    Runnable after_finish_anim_runn = null;
    boolean yes_abort = false;

//======================================================================

    public AnimateClas(Context context, int animationResId, Runnable afterAnimRunn,
                       long duration_msecLONG) {
        mcontext = context;
        animation_res_id = animationResId;
        duration_msec = duration_msecLONG;
        // In practice -1 means no limit: it becomes 900005 ms, about fifteen minutes.
        if (duration_msec == -1)
            duration_msec = MaxLONG;
        after_finish_anim_runn = afterAnimRunn;
        // The clock for the limit starts here, not at the first make_anim_ifNeed call.
        start_tick = System.currentTimeMillis();
        yes_abort = false;
    }

    //======================================================================
    public void make_anim_ifNeed(View view) {
        long diff_msec = get_passed_ms(System.currentTimeMillis(), start_tick);

        try {
            // With a round in flight, a null view ends the chain here and runs the finish callback;
            // after an abort, which drops the round, so does the round's own end.
            if (view == null || yes_abort) {
                if (an != null || yes_abort) {
                    before_finish();
                    return;
                }
            }

            an = set_animation(view);
            boolean is_ok = true;
            // Example: with a 3000 ms limit, a round reached 3200 ms after construction is not
            // started, and the finish path runs instead.
            if (diff_msec > duration_msec && duration_msec != -1)
                is_ok = false;

            if (is_ok) {
                if (view == null)
                    is_ok = false;
                else {
                    int visi = view.getVisibility();
                    if (visi != View.VISIBLE)
                        is_ok = false;
                }
            }
            if (is_ok) {
                if (an == null)
                    is_ok = false;
            }
            if (is_ok)
                view.startAnimation(an);
            else
                before_finish();
        } catch (Exception ex) {
            // An exception ends the current round quietly, and no further round is posted from
            // here.
            err = 0;
        }

    }///---------------------------

    private void before_finish() {
        try {
            if (an != null)
                an.cancel();
        } catch (Exception ex) {
        }
        try {
            // Cleared before the callback runs; an exception from the callback is swallowed, so
            // the caller never sees it.
            an = null;
            if (after_finish_anim_runn != null)
                after_finish_anim_runn.run();
        } catch (Exception ex) {
        }
    }

    //======================================================================
    public void abort() {
        // Only the constructor clears this flag, so after abort every later make_anim_ifNeed call
        // goes straight to the finish path.
        yes_abort = true;
        try {
            if (an != null)
                an.cancel();
        } catch (Exception ex) {
        }
        an = null;
    }

    //======================================================================
    private Animation set_animation(View view) {

        Animation anim = null;
        try {
            anim = AnimationUtils.loadAnimation(mcontext, animation_res_id);
        } catch (Exception e) {
        }
        if (anim == null)
            return null;

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //until duration is reached

                Runnable runn = new Runnable() {
                    public void run() {
                        make_anim_ifNeed(view);
                    }
                };
                // The next round is posted 10 ms later rather than started inside the end callback
                // itself; the posted call checks time, visibility and abort again.
                if (mHandler != null)
                    mHandler.postDelayed(runn, 10);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return anim;
    }

    //======================================================================

    public static int get_passed_seconds(long nowMSEC, long startMSEC) {
        int ret = -1;
        try {
            // Integer division truncates: 2500 ms gives 2.
            ret = (int) ((nowMSEC - startMSEC) / 1000);
        } catch (Exception ex) {
        }
        return ret;
    }

    public static long get_passed_ms(long nowMSEC, long startMSEC) {
        return nowMSEC - startMSEC;
    }
//======================================================================

}// class
