/*
 * Routes a dialog button click to the listener's
 * _lambda$onBackPressed$0$EditorMiddlePanelFragment$4, passing the dialog and the clicked button's
 * int unchanged; the captured listener is its only state.
 */
package mobi.cylerix.photoweather.fragments;

import android.content.DialogInterface;

final class EditorMiddlePanelFragment$4$$Lambda$0 implements DialogInterface.OnClickListener {
    private final EditorMiddlePanelFragment$4 listener;

    EditorMiddlePanelFragment$4$$Lambda$0(EditorMiddlePanelFragment$4 listener) {
        this.listener = listener;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        this.listener._lambda$onBackPressed$0$EditorMiddlePanelFragment$4(dialogInterface, i);
    }
}
