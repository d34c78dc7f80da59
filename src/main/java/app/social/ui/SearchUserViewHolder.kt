/*
 * Holds the avatar, premium badge, name and bio views of one user row. They are found by id once,
 * when SocialUserAdapter creates the holder, so each bind reuses them.
 */
package app.social.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mobi.cylerix.photoweather.R

class SearchUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val avatar: ImageView = itemView.findViewById(R.id.avatar)
    val premiumBadge: ImageView = itemView.findViewById(R.id.premiumBadge)
    val nameText: TextView = itemView.findViewById(R.id.userName)
    val bioText: TextView = itemView.findViewById(R.id.userBio)
}
