package journal

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The journal's first-launch popup row; the adapter sets its two buttons' listeners. */
class JournalSpacerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
