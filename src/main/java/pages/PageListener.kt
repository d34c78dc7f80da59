package pages

import android.view.View

/** Told when an overlay page becomes the current one (selected) or another page takes its place (changed). */
interface PageListener {
    fun onPageSelected(page: View)
    fun onPageChanged(page: View)
}
