/*
 * RecyclerView holder that finds its image view once, at creation, and gives it an
 * ActionClickListener tied to this holder.
 */
package photos.ui

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import listeners.ActionClickListener
import mobi.cylerix.photoweather.R

class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView

    init {
        val image = itemView.findViewById<ImageView>(R.id.imageView)
        image.setOnClickListener(ActionClickListener(this, 26))
        imageView = image
    }
}
