package app.hilt.fragment

import telemetry.Analytics
import org.greenrobot.eventbus.EventBus
import app.events.ItemEvent
import app.events.ListEvent
import app.saved.SavedItem
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity

/**
 * Function shared by several call sites; [kind] selects which behavior runs.
 */
internal class ActionHandler(private val kind: Int) : Function1<Any?, Any> {
    /**
     * Every branch casts p1 first, so an argument of the wrong type for the kind throws
     * ClassCastException.
     */
    override fun invoke(p1: Any?) =
        when (kind) {
            6 -> {
                val list = p1 as List<*>
                // Posted as sticky, unlike the view-click branches below, which use plain post.
                EventBus.getDefault().postSticky(ListEvent(list))
                Unit
            }

            7 -> {
                val item = p1 as SavedItem
                EventBus.getDefault().postSticky(ItemEvent(item))
                Unit
            }

            8 -> {
                val eventName = p1 as String
                MainActivity.NO_REQUEST_CODE
                Analytics.logEvent(eventName)
                Unit
            }

            else -> Unit
        }
}
