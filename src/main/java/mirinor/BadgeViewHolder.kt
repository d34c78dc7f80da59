/*
 * Holds the five views of one badge card, each looked up once by id when the holder is made, so
 * binding a recycled card does not search its layout again.
 */
package mirinor

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mobi.cylerix.photoweather.R

/** A badge card of the badges list (layout list_item_badge). */
class BadgeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById(R.id.image)
    val progressView: TextView = itemView.findViewById(R.id.progress)
    val newBadgeView: ImageView = itemView.findViewById(R.id.badge_new)
    val nameView: TextView = itemView.findViewById(R.id.name)
    val summaryView: TextView = itemView.findViewById(R.id.summary)
}
