/*
 * Exposes the fragments that a host currently tracks as attached.
 */
package com.example.backstackpressedmanager.api

import androidx.fragment.app.Fragment

interface AttachedFragmentListProvider {
    fun getAttachedFragmentList(): List<Fragment>
}
