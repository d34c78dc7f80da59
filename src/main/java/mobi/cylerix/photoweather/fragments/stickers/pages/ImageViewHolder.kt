/*
 * Holds the ImageView of one grid cell and reports a tap anywhere on the cell to an
 * ItemClickListener, passing the holder's current adapter position.
 */
package mobi.cylerix.photoweather.fragments.stickers.pages

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import mobi.cylerix.weathershotapp.R

class ImageViewHolder(view: View,
                      itemClickListener: ItemClickListener) : RecyclerView.ViewHolder(view) {
    /**
     * Image view.
     */
    val imageView: ImageView = itemView.findViewById(R.id.image_view)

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
