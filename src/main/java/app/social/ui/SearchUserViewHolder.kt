package app.social.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Views are looked up once per holder, so binding does not search the view tree each time.
 */
class SearchUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val avatar: ImageView = itemView.findViewById(2131363123)
    val premiumBadge: ImageView = itemView.findViewById(2131363107)
    val nameText: TextView = itemView.findViewById(2131363121)
    val bioText: TextView = itemView.findViewById(2131363125)
}
