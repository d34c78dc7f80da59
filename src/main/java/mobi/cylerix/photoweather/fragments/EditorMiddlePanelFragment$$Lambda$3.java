/*
 * Lets the fragment hear when PhotoWeatherAdapter creates a page view: each onViewCreated call,
 * with the view and its int argument, goes to _lambda$unknown$2$EditorMiddlePanelFragment on the
 * stored fragment.
 */
package mobi.cylerix.photoweather.fragments;

import android.view.View;

import mobi.cylerix.photoweather.viewpager.PhotoWeatherAdapter;

final class EditorMiddlePanelFragment$$Lambda$3 implements PhotoWeatherAdapter.OnViewCreatedListener {
    private final EditorMiddlePanelFragment fragment;

    EditorMiddlePanelFragment$$Lambda$3(EditorMiddlePanelFragment editorMiddlePanelFragment) {
        this.fragment = editorMiddlePanelFragment;
    }

    public void onViewCreated(View view, int i) {
        this.fragment._lambda$unknown$2$EditorMiddlePanelFragment(view, i);
    }
}
