/*
 * Binds a View touch listener to the fragment and to one ScrollAxisDetector captured at
 * construction. Every touch is passed, with that detector, to
 * _lambda$unknown$3$EditorMiddlePanelFragment, and its boolean result is returned as the onTouch
 * result.
 */
package mobi.cylerix.photoweather.fragments;

import android.view.MotionEvent;
import android.view.View;

import mobi.cylerix.photoweather.tools.snapseed.ScrollAxisDetector;

final class EditorMiddlePanelFragment$$Lambda$4 implements View.OnTouchListener {
    private final EditorMiddlePanelFragment fragment;
    /**
     * The same detector instance is handed over on every touch this listener receives.
     */
    private final ScrollAxisDetector detector;

    EditorMiddlePanelFragment$$Lambda$4(EditorMiddlePanelFragment editorMiddlePanelFragment, ScrollAxisDetector scrollAxisDetector) {
        this.fragment = editorMiddlePanelFragment;
        this.detector = scrollAxisDetector;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        return this.fragment._lambda$unknown$3$EditorMiddlePanelFragment(this.detector, view, motionEvent);
    }
}
