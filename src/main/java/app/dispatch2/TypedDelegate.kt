package app.dispatch2

import analytics.api.AnalyticsRegistry
import app.journal.PlacesFragment
import events.TabResetEvent
import org.greenrobot.eventbus.EventBus

/**
 * One object fills many callback roles. kind says which role this instance plays, and delegate
 * holds the object that role works on. The other roles stay in TypedDelegateLibraryParts.kt.
 */
class TypedDelegate(@JvmField var delegate: Any?, @JvmField var kind: Int) {

    fun logTodayClick() {
        // Kind 12 is the places screen.
        when (kind) {
            12 -> {
                EventBus.getDefault().post(TabResetEvent())
                val analyticsCenter = (delegate as PlacesFragment).analyticsCenter
                (analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")?.logEvent(null, "ws_journal_today_click")
            }
        }
    }
}
