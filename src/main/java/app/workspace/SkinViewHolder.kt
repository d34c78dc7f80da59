/*
 * Keeps the cover image, premium badge and badge text views of one skin row, so each bind reuses
 * them instead of repeating findViewById.
 */
package app.workspace

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mobi.cylerix.photoweather.R

class SkinViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val coverImage: ImageView = itemView.findViewById(R.id.cover_image)
    val premiumBadge: ImageView = itemView.findViewById(R.id.premium_badge)
    val badgeText: TextView = itemView.findViewById(R.id.badge_text)
}
