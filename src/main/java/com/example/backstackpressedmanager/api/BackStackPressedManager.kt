package com.example.backstackpressedmanager.api

import android.os.Bundle
import java.io.Serializable

/**
 * The activity's back stack of (fragment key, listener key) entries: back pops the last entry and
 * runs the listener that its fragment (a RunnableProvider) stored under that key.
 */
class BackStackPressedManager(private val fragmentProvider: FragmentProvider) {

    private class Entry(val id: Int, val keyFragment: String, val keyRunnable: String) : Serializable

    private val entries = ArrayList<Entry>()

    fun addToBackStack(id: Int, keyFragment: String, keyRunnable: String) {
        entries.add(Entry(id, keyFragment, keyRunnable))
    }

    fun addToBackStack(keyFragment: String, keyRunnable: String) = addToBackStack(-1, keyFragment, keyRunnable)

    fun removeByKeyFragment(keyFragment: String) {
        entries.removeAll { it.keyFragment == keyFragment }
    }

    /** False when no entry's listener handled back. */
    fun popBackStack(): Boolean {
        while (entries.isNotEmpty()) {
            val entry = entries.removeAt(entries.size - 1)
            val provider = fragmentProvider.getFragment(entry.keyFragment) as? RunnableProvider ?: continue
            if (provider.getRunnable(entry.keyRunnable).onBackPressed()) return true
        }
        return false
    }

    fun saveInstanceState(outState: Bundle) {
        outState.putSerializable(KEY, ArrayList(entries))
    }

    fun restoreInstanceState(savedInstanceState: Bundle) {
        (savedInstanceState.getSerializable(KEY) as? List<*>)?.forEach { entries.add(it as Entry) }
    }

    private companion object {
        const val KEY = "BackStackPressedManager"
    }
}
