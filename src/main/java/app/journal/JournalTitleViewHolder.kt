package app.journal

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class JournalTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Looks up the title view once, when the holder is created.
     */
    val titleView: TextView = itemView.findViewById(2131363444)
}
