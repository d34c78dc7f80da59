package app.journal

import androidx.recyclerview.widget.DiffUtil

class ListDiffCallback(
    val oldData: List<Any?>,
    val newData: List<Any?>,
    val mode: Int,
) : DiffUtil.Callback() {

    // Size of the old list
    override fun getOldListSize(): Int {
        if (mode != 0) {
            return oldData.size
        } else {
            return oldData.size
        }
    }

    // Size of the new list
    override fun getNewListSize(): Int {
        if (mode != 0) {
            return newData.size
        } else {
            return newData.size
        }
    }

    // Items match when they are equal
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Matching relies only on equals, so it depends entirely on how the item classes define
        // equality.
        return if (mode != 0) {
            oldData[oldItemPosition] == newData[newItemPosition]
        } else {
            oldData[oldItemPosition] == newData[newItemPosition]
        }
    }

    // Contents are always treated as unchanged
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Since this is always true, a matched pair never produces a content-change update.
        return if (mode != 0) {
            true
        } else {
            true
        }
    }
}
