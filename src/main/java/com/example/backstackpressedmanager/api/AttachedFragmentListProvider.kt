package com.example.backstackpressedmanager.api

import android.support.v4.app.Fragment

interface AttachedFragmentListProvider {
    /**
     * AbstractActivity drops detached fragments before returning this list.
     */
    fun getAttachedFragmentList(): List<Fragment>
}
