/*
 * Runs when a dialog is shown. It hands both the AlertDialog captured at construction and the
 * DialogInterface the framework reports to _lambda$onBackPressed$2$EditorMiddlePanelFragment$4, so
 * that method receives the dialog as an AlertDialog, not only as the interface.
 */
package mobi.cylerix.photoweather.fragments;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;

final class EditorMiddlePanelFragment$4$$Lambda$2 implements DialogInterface.OnShowListener {
    private final EditorMiddlePanelFragment$4 listener;
    private final AlertDialog dialog;

    EditorMiddlePanelFragment$4$$Lambda$2(EditorMiddlePanelFragment$4 listener, AlertDialog alertDialog) {
        this.listener = listener;
        this.dialog = alertDialog;
    }

    public void onShow(DialogInterface dialogInterface) {
        this.listener._lambda$onBackPressed$2$EditorMiddlePanelFragment$4(this.dialog, dialogInterface);
    }
}
