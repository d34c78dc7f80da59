/*
 * Handles the start and end of the container-resize animation. When the animator starts, it turns
 * off text-size measuring on every AutoResizeTextView the traversal reaches in the fragment's
 * viewPager. When the animator ends, it requests the ratio-container update with zero delay and
 * refreshes the adapter views and data. It then fades the page at the pager's current position
 * from alpha 0 to 1 over the platform short animation time.
 */
package mobi.cylerix.photoweather.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import mobi.cylerix.commonandroid.tools.ViewTools;
import mobi.cylerix.commonandroid.widget.AutoResizeTextView;

class EditorMiddlePanelFragment$9$1 extends AnimatorListenerAdapter {

    final EditorMiddlePanelFragment$9 parent;

    // Stops auto-resizing text views from re-measuring their text while the container animates.
    static final void disableMeasureTextSize(View view) {
        if (view instanceof AutoResizeTextView) {
            ((AutoResizeTextView) view).setMeasureTextSizeEnabled(false);
        }
    }

    EditorMiddlePanelFragment$9$1(EditorMiddlePanelFragment$9 parent) {
        this.parent = parent;
    }

    public void onAnimationStart(Animator animation) {
        ViewTools.visitViewRecursively(this.parent.fragment.viewPager, EditorMiddlePanelFragment$9$1$$Lambda$0.INSTANCE);
    }

    public void onAnimationEnd(Animator animation) {
        this.parent.fragment.postDelayedOnRatioContainerChanged(0L);
        this.parent.fragment.updateAdapterViewAndData();
        // The view is fetched after updateAdapterViewAndData, so the fade applies to whatever page
        // the adapter holds at the current position once the refresh is done.
        Animator animator = ObjectAnimator.ofFloat(this.parent.fragment.adapter.getView(this.parent.fragment.pageChangeListener.getPosition()), "alpha", new float[]{0.0f, 1.0f});
        animator.setDuration((long) this.parent.fragment.getResources().getInteger(android.R.integer.config_shortAnimTime));
        animator.start();
    }
}
