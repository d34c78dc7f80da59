/*
 * Resolves fragments by treating each key as a FragmentManager tag.
 */
package com.example.backstackpressedmanager.api

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FragmentProviderImpl(private val fragmentManager: FragmentManager) : FragmentProvider {
    /**
     * Throws NullPointerException when the manager holds no fragment with this tag.
     */
    override fun getFragment(keyFragment: String): Fragment =
        fragmentManager.findFragmentByTag(keyFragment)!!
}
