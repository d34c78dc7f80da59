/*
 * Runs first-launch setup on the fragment, clears the journal popup first-launch flag in default
 * preferences, then posts a data-refresh event on the app event bus.
 */
package app.camera.ui

import bus.AppEventBus
import events.DataRefreshedEvent
import preferences.DefaultPreferences

internal suspend fun journalPopupCoroutine(fragment: HomeFragment2) {
    fragment.onFirstLaunchSetup()
    val context = fragment.getContext()
    context?.getSharedPreferences(DefaultPreferences.getName(context), 0)?.edit()?.putBoolean("journal_popup_first_launch", false)?.apply()
    AppEventBus.getInstance().post(DataRefreshedEvent())
}
