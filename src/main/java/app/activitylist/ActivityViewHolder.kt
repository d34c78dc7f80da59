/*
 * Holds the four views of one activity row, found by id once when the holder is created so that
 * binding does not search the layout again.
 */
package app.activitylist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mobi.cylerix.photoweather.R

/**
 * If the layout lacks one of these ids, creation fails with a NullPointerException.
 */
class ActivityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val badgeView: ImageView = itemView.findViewById(R.id.activity_list_item_badge)
    val iconView: ImageView = itemView.findViewById(R.id.activity_list_item_icon)
    val subtitleView: TextView = itemView.findViewById(R.id.activity_list_item_description)
    val titleView: TextView = itemView.findViewById(R.id.activity_list_item_title)
}
