package backstack

import androidx.fragment.app.Fragment

/** Knows the fragments that are attached to it. */
interface AttachedFragmentListProvider {
    fun getAttachedFragments(): List<Fragment>
}
