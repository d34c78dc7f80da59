/*
 * Inflates its own holder_a layout for the given parent without attaching it, keeps that layout's
 * ImageView, and reports a tap anywhere on the cell to an ItemClickListener with the holder's
 * current adapter position.
 */
package mobi.cylerix.photoweather.fragments.stickers.pages

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import mobi.cylerix.weathershotapp.R

class ViewHolderA(context: Context,
                  parent: ViewGroup,
                  itemClickListener: ItemClickListener) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(mobi.cylerix.photoweather.R.layout.holder_a, parent, false)) {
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
