package app.retrofit

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** The fragments of one fragment manager, by tag, for the back-stack manager. */
class AdapterClickListener(val fragmentManager: FragmentManager) {
    fun findFragment(tag: String): Fragment? = fragmentManager.findFragmentByTag(tag)
}
