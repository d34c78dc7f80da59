/*
 * Holds the action button of a journal button row, looked up once at creation.
 */
package app.journal

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import mobi.cylerix.photoweather.R

class JournalButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val actionButton: Button = itemView.findViewById(R.id.journal_action_button)
}
