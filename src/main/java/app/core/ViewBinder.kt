package app.core

import android.view.View

/** Fills one view of an overlay page; called for every view of the page's tree. */
fun interface ViewBinder {
    fun bind(view: View)
}
