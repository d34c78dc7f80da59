/*
 * Holds one post row. It inflates whats_new_item into the parent without attaching it and caches
 * the date, title, message and image views for the adapter to fill. The whole row is made
 * clickable through a WatermarkClickListener that is given 27, the dialog fragment and this
 * holder.
 */
package whatsnew.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.photos.adapter.WatermarkClickListener

import mobi.cylerix.photoweather.R

class PostViewHolder(parent: ViewGroup, listener: WhatsNewDialogFragment) :
    RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.whats_new_item,
                parent,
                false
            )
    ) {
        val dateView: TextView
        val imageView: ImageView
        val messageView: TextView
        val titleView: TextView

        init {
            this.dateView = itemView.findViewById(R.id.date)
            this.titleView = itemView.findViewById(R.id.title)
            this.messageView = itemView.findViewById(R.id.message)
            this.imageView = itemView.findViewById(R.id.post_image)
            itemView.setOnClickListener(WatermarkClickListener(27, listener, this))
        }
    }
