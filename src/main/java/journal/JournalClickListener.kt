package journal

import android.content.Context
import android.view.View
import app.journal.PlacesFragment
import app.retrofit.AdapterClickListener
import preferences.DefaultPreferences

/** The buttons (0 and 1) of the journal's first-launch popup: either one closes it for good and reloads the list. */
class JournalClickListener(private val listener: AdapterClickListener, private val button: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (listener.kind) {
            10 -> {
                val fragment = listener.owner as PlacesFragment
                val context = view.context
                // buildJournalEntries adds the popup while this preference is missing or true.
                context.getSharedPreferences(DefaultPreferences.getPreferencesName(context), Context.MODE_PRIVATE).edit()
                    .putBoolean("journal_popup_first_launch", false).apply()
                fragment.loadData()
            }
        }
    }
}
