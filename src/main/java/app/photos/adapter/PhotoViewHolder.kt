/*
 * Binds a photo row's ImageView and sends clicks on the whole row to the fragment through a
 * WatermarkClickListener built with 0.
 */
package app.photos.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import mobi.cylerix.photoweather.R
import stickers.StickerCatalogFragment

class PhotoViewHolder(view: View, itemClickListener: StickerCatalogFragment) :
    RecyclerView.ViewHolder(view) {

    /**
     * The cast throws if the layout has no view with this id or it is not an ImageView.
     */
    val imageView = itemView.findViewById<View>(R.id.imageView) as ImageView

    init {
        view.setOnClickListener(WatermarkClickListener(0, itemClickListener,  this@PhotoViewHolder))
    }

}
