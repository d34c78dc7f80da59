/*
 * Looks up a badge item's image and its new-badge marker once, so binding code can reuse both
 * views.
 */
package mirinor

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import mobi.cylerix.photoweather.R

class BadgeImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val imageView: ImageView = itemView.findViewById(R.id.image)
    val newBadgeView: ImageView = itemView.findViewById(R.id.badge_new)
}
