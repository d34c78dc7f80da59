/*
 * Starts the resize stage once an earlier animation has finished. It animates the fragment's
 * aspectRatioLayout toward the captured ratio's dimension value over the platform short animation
 * time, after a start delay of resize_offset. It attaches EditorMiddlePanelFragment$9$1 to handle
 * that animator's start and end.
 */
package mobi.cylerix.photoweather.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.viewpager.AspectRatio;

class EditorMiddlePanelFragment$9 extends AnimatorListenerAdapter {

    final EditorMiddlePanelFragment fragment;
    final AspectRatio aspectRatio;

    EditorMiddlePanelFragment$9(EditorMiddlePanelFragment fragment, AspectRatio aspectRatio) {
        this.fragment = fragment;
        this.aspectRatio = aspectRatio;
    }

    public void onAnimationEnd(Animator animation) {
        Animator animator = this.fragment.aspectRatioLayout.animateTo(this.aspectRatio.getDimensionRatioValue());
        animator.setDuration((long) this.fragment.getResources().getInteger(android.R.integer.config_shortAnimTime));
        animator.addListener(new EditorMiddlePanelFragment$9$1(this));
        animator.setStartDelay((long) this.fragment.getResources().getInteger(R.integer.resize_offset));
        animator.start();
    }
}
