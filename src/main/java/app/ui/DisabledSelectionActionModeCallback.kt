package app.ui

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

/** Refuses the text selection menu (copy, paste) of a field. */
class DisabledSelectionActionModeCallback : ActionMode.Callback {
    override fun onCreateActionMode(mode: ActionMode, menu: Menu) = false
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false
    override fun onDestroyActionMode(mode: ActionMode) = Unit
}
