package app.journal

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView

class JournalButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Resolves the button once per holder, not on every bind.
     */
    val actionButton: Button = itemView.findViewById(2131362181)
}
