package listeners

import android.view.View
import app.intro.DispatchingLambda
import app.journal.JournalEntryViewHolder
import app.journal.PlacesFragment

/**
 * The tap on a journal day (kind 2). A day without a photo hands its date to the fragment's dispatcher (DispatchingLambda
 * 12). A tap on a day with a photo does nothing here.
 */
class JournalEntryClickListener(
    private val holder: JournalEntryViewHolder,
    private val dispatcher: DispatchingLambda,
    private val fragment: PlacesFragment,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val item = holder.item ?: return
        if (kind == 2 && item.label == null) {
            dispatcher.invoke(item.date)
        }
    }
}
