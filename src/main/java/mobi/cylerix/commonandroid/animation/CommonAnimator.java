/*
 * Creates unstarted animators for a view: one drives its alpha through the given values, and one
 * scales both axes together between two values.
 */
package mobi.cylerix.commonandroid.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class CommonAnimator {

    public static Animator alpha(View view, float... values) {
        return ObjectAnimator.ofFloat(view, "alpha", values);
    }

    public static Animator from(View view, float start, float end) {
        Animator scaleX = ObjectAnimator.ofFloat(view, "scaleX", start, end);
        Animator scaleY = ObjectAnimator.ofFloat(view, "scaleY", start, end);
        // Playing both axes together keeps the view's aspect ratio while it scales.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY);
        return animatorSet;
    }
}
