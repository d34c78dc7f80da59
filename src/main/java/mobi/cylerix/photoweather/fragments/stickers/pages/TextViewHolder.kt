/*
 * Holds the TextView of one grid cell and reports a tap anywhere on the cell to an
 * ItemClickListener, passing the holder's current adapter position.
 */
package mobi.cylerix.photoweather.fragments.stickers.pages

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView
import mobi.cylerix.photoweather.R

class TextViewHolder(view: View,
                     itemClickListener: ItemClickListener) : RecyclerView.ViewHolder(view) {
    /**
     * Text view.
     */
    val textView: TextView = itemView.findViewById(R.id.text_view)

    /**
     * Initialize.
     */
    init {
        itemView.setOnClickListener {
            // adapterPosition is NO_POSITION (-1) when the item was removed before the next layout
            // pass, and that value is passed on as is.
            itemClickListener.onItemClick(adapterPosition)
        }
    }
}
