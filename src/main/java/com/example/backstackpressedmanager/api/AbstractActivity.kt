/*
 * A base activity that owns the back-stack manager, saves and restores the manager's state, and
 * routes the back button through it. It also keeps the fragments that report themselves attached
 * and notifies each of them when another fragment attaches or detaches. The list is pruned of
 * detached fragments whenever it is read.
 */
package com.example.backstackpressedmanager.api

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.appcompat.app.AppCompatActivity
import android.util.Log

abstract class AbstractActivity : AppCompatActivity(), AttachDetachFragmentCallback,
    BackStackPressedManagerProvider, AttachedFragmentListProvider {

    /**
     * Set in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var backStackPressedManager: BackStackPressedManager

    /**
     * Filled only by onAttachFragment2 calls and emptied by onDetachFragment2 or by pruning.
     */
    private val attachedFragmentList = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        val fragmentProvider: FragmentProvider = FragmentProviderImpl(supportFragmentManager)
        // The manager is created, and restored, before super.onCreate runs, so its state is
        // already in place when the superclass restores fragments.
        backStackPressedManager = BackStackPressedManager(fragmentProvider)

        if (savedInstanceState != null) {
            backStackPressedManager.restoreInstanceState(savedInstanceState)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The manager's state goes into the same Bundle that onCreate later passes to
        // restoreInstanceState.
        backStackPressedManager.saveInstanceState(outState)
    }

    // drops detached fragments before handing out the list
    private val validAttachedFragmentList: ArrayList<Fragment>
        get() {
            Log.d("AbstractActivity", "validation")
            val iterator = attachedFragmentList.iterator()

            while (iterator.hasNext()) {
                val fragment = iterator.next()

                if (fragment.isDetached) {
                    iterator.remove()
                }
            }
            return attachedFragmentList
        }

    override fun onAttachFragment2(fragment: Fragment) {
        validAttachedFragmentList.add(fragment)
        // The new fragment is already in the list, so the inequality check keeps it from being
        // told about itself.
        for (attachedFragment in validAttachedFragmentList) {
            if (attachedFragment is AttachDetachFragmentCallback && attachedFragment != fragment) {
                attachedFragment.onAttachFragment2(fragment)
            }
        }
    }

    override fun onDetachFragment2(fragment: Fragment) {
        // The fragment is removed before the loop, so only the remaining fragments are notified.
        validAttachedFragmentList.remove(fragment)
        for (attachedFragment in validAttachedFragmentList) {
            if (attachedFragment is AttachDetachFragmentCallback){
                attachedFragment.onDetachFragment2(fragment)
            }
        }
    }

    override fun onBackPressed() {
        // Falls back to the default back behaviour only when the manager reports that it popped
        // nothing.
        if (!backStackPressedManager.popBackStack()) {
            super.onBackPressed()
        }
    }

    /**
     * Callers receive the live backing list, pruned at the time of the call.
     */
    override fun getAttachedFragmentList(): List<Fragment> = validAttachedFragmentList
}
