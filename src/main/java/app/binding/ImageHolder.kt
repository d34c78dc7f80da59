/*
 * Row holder for the photo list that looks up its image view once, at creation.
 */
package app.binding

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import mobi.cylerix.photoweather.R

class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById(R.id.image)
}
