/*
 * A second dialog click handler for the same listener type; it forwards the dialog and the button
 * int to _lambda$onBackPressed$1$EditorMiddlePanelFragment$4, so two buttons can run different
 * code.
 */
package mobi.cylerix.photoweather.fragments;

import android.content.DialogInterface;

final class EditorMiddlePanelFragment$4$$Lambda$1 implements DialogInterface.OnClickListener {
    private final EditorMiddlePanelFragment$4 listener;

    EditorMiddlePanelFragment$4$$Lambda$1(EditorMiddlePanelFragment$4 listener) {
        this.listener = listener;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        this.listener._lambda$onBackPressed$1$EditorMiddlePanelFragment$4(dialogInterface, i);
    }
}
