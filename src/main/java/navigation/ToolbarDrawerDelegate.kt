package navigation

import android.os.Bundle
import app.retrofit.AdapterClickListener
import backstack.BackStackEntry
import backstack.BackStackProvider
import java.util.Stack

/**
 * The activity's back stack of fragment entries: back pops the last entry and runs what its
 * fragment does on back. Saved under "BackStackPressedManager" (BaseActivity.onSaveInstanceState).
 */
class ToolbarDrawerDelegate(private val fragments: AdapterClickListener) {
    val entries = Stack<BackStackEntry>()

    fun track(tag: String?) {
        if (tag != null) entries.push(BackStackEntry(tag))
    }

    fun register(tag: String?) = track(tag)

    /** An older panel's entry (AbstractFragment): its listener is the one under "popBackStack". */
    fun addToBackStack(id: Int, keyFragment: String?, keyRunnable: String) = track(keyFragment)

    fun removeEntries(tag: String) {
        entries.removeAll { it.keyFragment == tag }
    }

    fun restoreState(state: Bundle) {
        (state.getSerializable("BackStackPressedManager") as? List<*>)?.forEach { entries.push(it as BackStackEntry) }
    }

    /** False when no entry has a fragment that handles back. */
    fun handleBackPressed(): Boolean {
        while (entries.isNotEmpty()) {
            val tag = entries.peek().keyFragment
            val found = fragments.findFragment(tag)
            // A panel put on its manager's back stack over this entry's fragment takes back first (the activity's callbacks)
            val top = found?.takeIf { it.isAdded }?.parentFragmentManager
                ?.let { if (it.backStackEntryCount > 0) it.getBackStackEntryAt(it.backStackEntryCount - 1).name else null }
            if (top != null && top != tag) return false
            entries.pop()
            val fragment = found as? BackStackProvider ?: continue
            val listener = fragment.popBackStackRunnable ?: continue
            listener.onBackPressed()
            return true
        }
        return false
    }
}
