/*
 * Routes one untyped argument by the integer kind fixed at construction. Kinds 6 and 7 post sticky
 * events on the default EventBus, while kinds 13, 17, 20, 21 and 22 post plain events. Kind 8 logs
 * an analytics event, and kind 9 capitalizes a string. Every kind except 9 returns Unit, so kind 9
 * is the only one whose result means anything. An argument of the wrong type throws
 * ClassCastException at its cast.
 */
package app.hilt.fragment

import telemetry.Analytics
import org.greenrobot.eventbus.EventBus
import android.view.View
import app.camera.ui.RatioSettings
import app.events.ItemEvent
import app.events.ListEvent
import app.saved.SavedItem
import app.viewmodel.data.Finished as ViewModelStateLoaded
import app.viewmodel.data.ViewState as ViewModelState
import events.LoginRequiredEvent
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity

/**
 * Function shared by several call sites; [kind] selects which behavior runs.
 */
internal class ActionHandler(private val kind: Int) : Function1<Any?, Any> {
    override fun invoke(p1: Any?) =
        when (kind) {
            6 -> {
                val list = p1 as List<*>
                // Sticky posting keeps the latest ListEvent, so subscribers that register after
                // the post still receive it.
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

            9 -> {
                @Suppress("NAME_SHADOWING")
                val str = p1 as String
                // Empty input is returned as is, because first() would throw on it.
                when {
                    str.isEmpty() -> str
                    else -> {
                        // Only the first character changes and the tail is kept: "sunny" gives
                        // "Sunny" and "rAIN" gives "RAIN".
                        val head = str.first().let { if (it.isLowerCase()) it.uppercaseChar() else it }
                        val tail = str.substring(1)
                        "$head$tail"
                    }
                }
            }

            // The calendar's sign-in button (13) and the post detail's send button for a signed-out
            // user (17): the view is ignored and the sign-in wall is asked for.
            13 -> {
                // The cast only checks that the argument is a View; any other type throws.
                p1 as View
                EventBus.getDefault().post(LoginRequiredEvent())
                Unit
            }

            17 -> {
                p1 as View
                EventBus.getDefault().post(LoginRequiredEvent())
                Unit
            }

            // The migration screen's second page hands each status to this kind, which only checks its type.
            14 -> {
                @Suppress("NAME_SHADOWING")
                val state = p1 as ViewModelState
                if (state is ViewModelStateLoaded) {
                    state.javaClass
                }
                Unit
            }

            // Kinds 20, 21 and 22 differ only in the first RatioSettings value (-90F, 180F and
            // 90F); each passes false.
            20 -> {
                p1 as View
                EventBus.getDefault().post(RatioSettings(-90F, false))
                Unit
            }

            21 -> {
                p1 as View
                EventBus.getDefault().post(RatioSettings(180F, false))
                Unit
            }

            22 -> {
                p1 as View
                EventBus.getDefault().post(RatioSettings(90F, false))
                Unit
            }

            else -> Unit
        }
}
