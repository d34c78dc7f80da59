/*
 * Paging adapter base that turns each feed item's document into the model class for a subclass
 * binder, and uses the empty binder otherwise.
 */
package feed

import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView

abstract class BaseListAdapter<T : Any>(val modelClass : Class<T>) : PagingDataAdapter<FeedItem, RecyclerView.ViewHolder>(ItemDiffCallback) {

    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item= getItem(position)
        if(item?.document!=null) {
            // The document is converted to the model class before binding.
            val modelItem = item.document.toObject(modelClass)!!
            bindItem(holder, position, modelItem)
        } else {
            // A null item covers both placeholders that are not yet loaded and items that have no
            // document.
            bindEmptyItem(holder)
        }
    }

    abstract fun bindItem(holder: RecyclerView.ViewHolder, position: Int, model: T)
    abstract fun bindEmptyItem(holder: RecyclerView.ViewHolder)

}
