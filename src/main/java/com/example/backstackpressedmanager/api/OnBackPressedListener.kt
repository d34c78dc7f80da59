package com.example.backstackpressedmanager.api

/** What a fragment does when back reaches its entry; true when it handled back. */
interface OnBackPressedListener {
    fun onBackPressed(): Boolean
}
