/*
 * Marks the journal popup first launch as done in the default preferences file, then runs
 * handleFirstLaunch and posts DataRefreshedEvent.
 */
package app.ui

import app.events.DataRefreshedEvent
import preferences.DefaultPreferences
import org.greenrobot.eventbus.EventBus

suspend fun MainFragment.journalPopupContinuation() {
    // Without a context the preference write is skipped, but the rest still runs.
    context?.let { it.getSharedPreferences(DefaultPreferences.fileName(it), 0) }?.edit()
        ?.putBoolean("journal_popup_first_launch", false)
        ?.apply()
    handleFirstLaunch()
    EventBus.getDefault().post(DataRefreshedEvent())
}
