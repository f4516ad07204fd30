/*
 * Loads a view animation from a resource and starts it on a stored view, after a Handler post.
 * setAnimView records the view and posts do_set_anim, which loads the animation through
 * getAnimation and starts it. Load or start failures are swallowed, so a bad resource id simply
 * leaves the view unanimated.
 */
package za.za.add;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class MyAnimClas {
     View animView = null;
     int animResId;
     /**
      * The no-argument Handler binds to the Looper of the thread that constructs this object.
      * Construct it on the UI thread so the animation starts there.
      */
     final Handler mHandler = new Handler();
     Context cnt;

    public MyAnimClas(Context cnt) {
        this.cnt = cnt;
    }

    public Animation getAnimation(int animResId) {
        this.animResId = animResId;
        Animation animation = null;
        try {
            animation = AnimationUtils.loadAnimation(cnt, animResId);
            if(animation != null)
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
        }catch (Exception igored) {

        };
        return animation;
    }
    /**
     * animView is a single field. If this is called twice before the post runs, both runnables
     * animate the most recent view.
     */
    public void setAnimView(View view, int animResId) {
        animView = view;
        try{
            Runnable onInvoke = new Runnable() {
                @Override
                public void run() {
                    do_set_anim(animResId);
                }
            };
            // Even with a zero delay, the animation starts only after the current message on the
            // Looper finishes.
            mHandler.postDelayed(onInvoke, 0 );
        } catch (Exception igored){}
    }

    private void do_set_anim(int animResId) {
        try{
            Animation animation = getAnimation(animResId);
            if( animView != null ) {
                animView.setAnimation(animation);
                animView.startAnimation(animation);
            }
        } catch (Exception ie){}
    }
}
