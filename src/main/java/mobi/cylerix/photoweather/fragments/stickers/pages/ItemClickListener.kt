/*
 * Callback that a view holder uses to report the adapter position of a tapped item.
 */
package mobi.cylerix.photoweather.fragments.stickers.pages

interface ItemClickListener {
    fun onItemClick(position: Int)
}
