package app.journal

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.intro.DispatchingLambda
import datemodel.DateValueF
import listeners.JournalEntryClickListener

class JournalEntryViewHolder(
    itemView: View,
    fragment: PlacesFragment,
    dispatcher: DispatchingLambda,
) : RecyclerView.ViewHolder(itemView) {
    val container: View = itemView.findViewById(2131362441)
    /**
     * Uses the same view id as the title holder's title view.
     */
    val dateText: TextView = itemView.findViewById(2131363444)
    val weatherIcon: ImageView = itemView.findViewById(2131362739)
    val moodIcon: ImageView = itemView.findViewById(2131363091)
    val thumbnail: ImageView = itemView.findViewById(2131362771)
    var item: DateValueF? = null

    init {
        // Attached once at creation with this holder passed in, so rebinding never adds a second
        // listener.
        itemView.setOnClickListener(JournalEntryClickListener(this, dispatcher, fragment, 2))
    }
}
