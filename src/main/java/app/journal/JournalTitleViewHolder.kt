/*
 * Holds the title text view of a journal header row, found once at creation.
 */
package app.journal

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mobi.cylerix.photoweather.R

class JournalTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.journal_title)
}
