/*
 * Handles back presses in the editor. If the parent fragment manager's back stack has entries, it
 * pops one. If it is empty, it asks for confirmation in an AlertDialog. OK passes the previous
 * page to a DialogActionListener of kind 1, and Cancel only dismisses the dialog.
 */
package app.camera.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import mobi.cylerix.photoweather.R;

import androidx.activity.OnBackPressedCallback;
import databinding.FragmentMainBinding;
import dialogs.DialogActionListener;
import app.settings.DialogShowListener;

/**
 * Back handler for the editor. It shows a confirmation dialog when the back stack is empty and
 * otherwise pops it.
 */
public final class BackPressCallback extends OnBackPressedCallback {
    public final FragmentMainBinding binding;
    public final EditorFragment owner;

    public BackPressCallback(EditorFragment editorFragment, FragmentMainBinding binding) {
        // Passing true enables the callback at once, so it takes back presses as soon as a
        // dispatcher holds it.
        super(true);
        this.owner = editorFragment;
        this.binding = binding;
    }

    @Override
    public final void handleOnBackPressed() {
        EditorFragment editorFragment = this.owner;
        if (editorFragment.getParentFragmentManager().getBackStackEntryCount() == 0) {
            // The page is read when the dialog is built, so OK uses the value from that moment
            // rather than from when it is clicked.
            int previousPage = editorFragment.getMainViewModel().getPreviousPage();
            DialogActionListener dialogActionListener = new DialogActionListener(editorFragment, previousPage, 1);
            Context context = this.binding.getRoot().getContext();
            Dialog dialog = new AlertDialog.Builder(context).setTitle(R.string.social_post_delete_title).setMessage(R.string.editor_leave_message).setPositiveButton(android.R.string.ok, dialogActionListener).setNegativeButton(android.R.string.cancel, null).create();
            // The show listener is set before show(), so it runs when the dialog first appears.
            dialog.setOnShowListener(new DialogShowListener(dialog, context, 2));
            dialog.show();
        } else {
            editorFragment.getParentFragmentManager().popBackStack();
        }
    }
}
