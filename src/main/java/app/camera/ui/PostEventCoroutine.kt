/*
 * Runs the fragment's first-launch setup, then posts a data-refresh event to the bus.
 */
package app.camera.ui

import bus.AppEventBus
import events.DataRefreshedEvent

internal suspend fun postEventCoroutine(fragment: HomeFragment2) {
    fragment.onFirstLaunchSetup()
    AppEventBus.getInstance().post(DataRefreshedEvent())
}
