/*
 * Relays each scroll-axis change from a ScrollAxisDetector to the fragment's
 * _lambda$unknown$1$EditorMiddlePanelFragment, so the fragment chooses how to react to the
 * reported axis; only the fragment reference is stored.
 */
package mobi.cylerix.photoweather.fragments;

import mobi.cylerix.photoweather.tools.snapseed.ScrollAxisDetector;

final class EditorMiddlePanelFragment$$Lambda$2 implements ScrollAxisDetector.Callback {
    private final EditorMiddlePanelFragment fragment;

    EditorMiddlePanelFragment$$Lambda$2(EditorMiddlePanelFragment editorMiddlePanelFragment) {
        this.fragment = editorMiddlePanelFragment;
    }

    public void onScrollAxisChanged(ScrollAxisDetector.ScrollAxis scrollAxis) {
        this.fragment._lambda$unknown$1$EditorMiddlePanelFragment(scrollAxis);
    }
}
