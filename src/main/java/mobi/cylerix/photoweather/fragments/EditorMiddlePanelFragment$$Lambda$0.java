/*
 * Adapts the fragment to a Runnable: each run calls the fragment's
 * bridge$lambda$0$EditorMiddlePanelFragment method, and the fragment is the only state it holds.
 */
package mobi.cylerix.photoweather.fragments;

final class EditorMiddlePanelFragment$$Lambda$0 implements Runnable {
    private final EditorMiddlePanelFragment fragment;

    EditorMiddlePanelFragment$$Lambda$0(EditorMiddlePanelFragment editorMiddlePanelFragment) {
        this.fragment = editorMiddlePanelFragment;
    }

    public void run() {
        this.fragment.bridge$lambda$0$EditorMiddlePanelFragment();
    }
}
