/*
 * A base fragment that reports its own attach and detach to the host activity and stores
 * back-press listeners by key. Queries for attached fragments are forwarded to the activity. The
 * manager reference is picked up from the activity in onAttach. On detach, the manager entries
 * stored under this fragment's tag are removed before the activity is told.
 */
package com.example.backstackpressedmanager.api

import android.content.Context
import androidx.fragment.app.Fragment
import backstack.BackPressListener
import backstack.BackStackPressedManagerProvider
import backstack.BackStackProvider
import navigation.ToolbarDrawerDelegate

/** An older panel's base: it joins the app's activity back stack (ToolbarDrawerDelegate), whose back runs its "popBackStack" listener. */
abstract class AbstractFragment : Fragment(), RunnableProvider, AttachedFragmentListProvider, BackStackProvider {

    /**
     * Assigned only if the activity implements the provider interface. Otherwise, any read of
     * backStackPressedManager throws UninitializedPropertyAccessException.
     */
    private lateinit var backStackPressedManagerProvider: BackStackPressedManagerProvider

    /**
     * Putting a listener under a key that already exists replaces the old listener.
     */
    private val runnableMap = HashMap<String, OnBackPressedListener>()

    protected val backStackPressedManager: ToolbarDrawerDelegate
        get() = backStackPressedManagerProvider.backStackPressedManager

    private fun removeAssociatedRunnable(keyFragment: String?) {
        // A fragment with no tag removes nothing.
        keyFragment?.let { backStackPressedManager.removeEntries(it) }
    }

    /**
     * Null when no "popBackStack" listener is stored. Each read wraps the listener in a new
     * BackPressListener.
     */
    override val popBackStackRunnable: BackPressListener?
        get() = runnableMap["popBackStack"]?.let { BackPressListener { it.onBackPressed() } }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (requireActivity() is BackStackPressedManagerProvider) {
            backStackPressedManagerProvider =
                requireActivity() as BackStackPressedManagerProvider
        }

        // to keep track of which fragment is attach or added to activity
        if (requireActivity() is AttachDetachFragmentCallback) {
            (requireActivity() as AttachDetachFragmentCallback).onAttachFragment2(this)
        }
    }

    /**
     * This step relies on the provider set in onAttach, because removeAssociatedRunnable reads
     * backStackPressedManager.
     */
    override fun onDetach() {
        super.onDetach()

        // clean up when fragment is detached
        removeAssociatedRunnable(tag)

        if (requireActivity() is AttachDetachFragmentCallback) {
            (requireActivity() as AttachDetachFragmentCallback).onDetachFragment2(this)
        }
    }

    override fun putRunnable(keyRunnable: String, runnable: OnBackPressedListener) {
        runnableMap[keyRunnable] = runnable
    }

    override fun getRunnable(keyRunnable: String): OnBackPressedListener {
        // Throws NoSuchElementException for a key that was never put.
        return runnableMap.getValue(keyRunnable);
    }

    override fun getAttachedFragmentList(): List<Fragment> {
        // Returns an empty list when the activity does not provide one.
        return if (requireActivity() is AttachedFragmentListProvider) {
            (requireActivity() as AttachedFragmentListProvider).getAttachedFragmentList()
        } else {
            emptyList();
        }
    }
}
