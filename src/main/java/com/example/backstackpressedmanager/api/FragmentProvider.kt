/*
 * Looks up a Fragment by string key; implementations define the key mapping.
 */
package com.example.backstackpressedmanager.api

import androidx.fragment.app.Fragment

interface FragmentProvider {
    fun getFragment(keyFragment: String): Fragment
}
