/*
 * Callbacks from skin item holders for favorite toggles, item taps with skin indices, and taps
 * with adapter positions.
 */
package mobi.cylerix.photoweather.fragments.skincatalog.b

interface ItemClickListenerB {
    fun onItemCheckedChanged(groupIndex: Int, childIndex: Int, purchased: Boolean, isChecked: Boolean)

    fun onItemClick(groupIndex: Int, childIndex: Int, premium: Boolean)

    fun onItemClickAtPositions(adapterPositionA: Int, adapterPositionB: Int)
}
