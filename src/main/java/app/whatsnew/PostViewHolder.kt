/*
 * Inflates one row of the post list without attaching it, and caches the row's title, text and
 * image views once, so binding a recycled row needs no further lookups.
 */
package app.whatsnew

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mobi.cylerix.photoweather.R

class PostViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.feature_item_whatsnew, parent, false)) {
    val title: TextView = itemView.findViewById(R.id.postTitle)
    val message: TextView = itemView.findViewById(R.id.postText)
    val image: ImageView = itemView.findViewById(R.id.postImage)
}
