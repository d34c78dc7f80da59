package app.journal

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.s0_2

class JournalButtonViewHolder(itemView: View) : s0_2(itemView) {
    /**
     * Resolves the button once per holder, not on every bind.
     */
    val actionButton: Button = itemView.findViewById(2131362181)
}
