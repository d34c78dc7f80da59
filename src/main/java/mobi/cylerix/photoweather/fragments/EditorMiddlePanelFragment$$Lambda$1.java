/*
 * Forwards each touch event reported to this OnTouchEventListener from the photoview library to
 * the fragment's _lambda$onActivityCreated$0$EditorMiddlePanelFragment, passing the MotionEvent
 * unchanged and keeping no other state.
 */
package mobi.cylerix.photoweather.fragments;

import android.view.MotionEvent;

import com.github.chrisbanes.photoview.OnTouchEventListener;

final class EditorMiddlePanelFragment$$Lambda$1 implements OnTouchEventListener {
    private final EditorMiddlePanelFragment fragment;

    EditorMiddlePanelFragment$$Lambda$1(EditorMiddlePanelFragment editorMiddlePanelFragment) {
        this.fragment = editorMiddlePanelFragment;
    }

    public void onTouchEvent(MotionEvent motionEvent) {
        this.fragment._lambda$onActivityCreated$0$EditorMiddlePanelFragment(motionEvent);
    }
}
