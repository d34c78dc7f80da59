package app.retrofit

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * The fragments of one fragment manager, by tag, for the back-stack manager; or, made with an owner and a kind,
 * the click handler of a list's rows (kind 10: the journal's first-launch popup, owner PlacesFragment).
 */
class AdapterClickListener private constructor(private val manager: FragmentManager?, @JvmField val owner: Any?, @JvmField val kind: Int) {
    constructor(fragmentManager: FragmentManager) : this(fragmentManager, null, 0)

    constructor(owner: Any, kind: Int) : this(null, owner, kind)

    val fragmentManager: FragmentManager get() = manager!!

    fun findFragment(tag: String): Fragment? = fragmentManager.findFragmentByTag(tag)
}
