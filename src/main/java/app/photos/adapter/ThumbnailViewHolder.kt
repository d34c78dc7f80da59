/*
 * Binds a thumbnail row's ImageView and sends clicks on the whole row to the fragment through a
 * WatermarkClickListener built with 1.
 */
package app.photos.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import mobi.cylerix.photoweather.R
import stickers.StickerCatalogFragment

class ThumbnailViewHolder(view: View, itemClickListener:  StickerCatalogFragment) :
    RecyclerView.ViewHolder(view) {

    val imageView = itemView.findViewById<View>(R.id.imageView) as ImageView

    init {
        // The photo and text holders pass 0 and 2 here, so this number is what sets thumbnail
        // clicks apart.
        view.setOnClickListener(WatermarkClickListener(1, itemClickListener,  this@ThumbnailViewHolder))
    }

}
