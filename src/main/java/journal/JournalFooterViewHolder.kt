/*
 * Holds the journal sign-in row's button, looked up once when the holder is built rather than on
 * each bind.
 */
package journal

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import mobi.cylerix.photoweather.R

/** The journal's sign-in row: one button. */
class JournalFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val actionButton: Button = itemView.findViewById(R.id.journal_action_button)
}
