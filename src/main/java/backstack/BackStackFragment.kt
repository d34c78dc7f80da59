/*
 * Base fragment that gets its back-press manager from the host activity and reports its own attach
 * and detach to that activity, but only when the activity implements the matching interfaces. Pop
 * runnables are kept in a map under one fixed key. The attached-fragment list is read from the
 * activity, and is empty when the activity does not provide one.
 */
package backstack

import android.content.Context
import androidx.fragment.app.Fragment
import navigation.ToolbarDrawerDelegate
import java.util.Collections
import java.util.HashMap

abstract class BackStackFragment : Fragment(), BackStackProvider, AttachedFragmentListProvider {

    val runnables: HashMap<String, PopBackStackRunnable> = HashMap()

    /**
     * Set only in onAttach when the activity provides it; reading it before then, or under another
     * activity, throws.
     */
    lateinit var backStackPressedManagerProvider: BackStackPressedManagerProvider

    final override val popBackStackRunnable: PopBackStackRunnable?
        get() = if (runnables.containsKey("popBackStack")) runnables["popBackStack"] else null

    fun getBackStackPressedManager(): ToolbarDrawerDelegate {
        return this.backStackPressedManagerProvider.backStackPressedManager
    }

    fun setPopBackStackRunnable(runnable: PopBackStackRunnable) {
        runnables["popBackStack"] = runnable
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (requireActivity() is BackStackPressedManagerProvider) {
            backStackPressedManagerProvider = requireActivity() as BackStackPressedManagerProvider
        }
        if (requireActivity() is AttachDetachFragmentCallback) {
            (requireActivity() as AttachDetachFragmentCallback).onFragmentAttached(this)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // This fragment's entries are removed by tag before the activity is told of the detach;
        // untagged fragments skip the removal.
        tag?.let { getBackStackPressedManager().removeEntries(it) }

        if (requireActivity() is AttachDetachFragmentCallback) {
            (requireActivity() as AttachDetachFragmentCallback).onFragmentDetached(this)
        }
    }

    final override fun getAttachedFragments(): List<Fragment> {
        return if (requireActivity() is AttachedFragmentListProvider) {
            (requireActivity() as AttachedFragmentListProvider).getAttachedFragments()
        } else Collections.emptyList()
    }
}
