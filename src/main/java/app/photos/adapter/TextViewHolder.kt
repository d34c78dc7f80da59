/*
 * Binds a text row's TextView and sends clicks on the whole row to the fragment through a
 * WatermarkClickListener built with 2.
 */
package app.photos.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mobi.cylerix.photoweather.R
import stickers.StickerCatalogFragment

class TextViewHolder(view: View, itemClickListener: StickerCatalogFragment) :
    RecyclerView.ViewHolder(view) {

    val textView = itemView.findViewById<View>(R.id.textView) as TextView

    init {
        // The holder itself is passed so the listener can tell which row was clicked.
        view.setOnClickListener(WatermarkClickListener(2, itemClickListener,  this@TextViewHolder))
    }

}
