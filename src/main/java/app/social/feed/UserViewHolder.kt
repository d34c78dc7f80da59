/*
 * Holds a user row's avatar image view and name text view, looked up once when the holder is
 * built.
 */
package app.social.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mobi.cylerix.photoweather.R

class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val photo: ImageView = itemView.findViewById(R.id.photo)
    val name: TextView = itemView.findViewById(R.id.name)
}
