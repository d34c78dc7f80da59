/*
 * Callback that receives the position of a clicked item in a list.
 */
package mobi.cylerix.photoweather.fragments.skincatalog.a

interface ItemClickListenerA {
    fun onItemClick(position: Int)
}
