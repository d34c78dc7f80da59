/*
 * Holds the views of one journal day row and the DateValueF bound to it. Each row's click goes to
 * a JournalEntryClickListener built from this holder, the dispatcher, the fragment and the
 * constant 2.
 */
package app.journal

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.intro.DispatchingLambda
import datemodel.DateValueF
import listeners.JournalEntryClickListener
import mobi.cylerix.photoweather.R

class JournalEntryViewHolder(
    itemView: View,
    fragment: PlacesFragment,
    dispatcher: DispatchingLambda,
) : RecyclerView.ViewHolder(itemView) {
    val container: View = itemView.findViewById(R.id.journal_day_container)
    val dateText: TextView = itemView.findViewById(R.id.journal_title)
    val mediaIcon: ImageView = itemView.findViewById(R.id.journal_media_icon)
    val postedIcon: ImageView = itemView.findViewById(R.id.journal_posted_icon)
    val thumbnail: ImageView = itemView.findViewById(R.id.journal_thumbnail)
    /**
     * Starts null and is set when a day item is bound.
     */
    var item: DateValueF? = null

    init {
        itemView.setOnClickListener(JournalEntryClickListener(this, dispatcher, fragment, 2))
    }
}
