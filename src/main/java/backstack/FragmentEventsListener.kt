package backstack

import androidx.fragment.app.Fragment

/** Told when a back-stack fragment attaches or detaches. */
interface FragmentEventsListener {
    fun onFragmentAttached(f: Fragment)
    fun onFragmentDetached(f: Fragment)
}

typealias AttachDetachFragmentCallback = FragmentEventsListener
