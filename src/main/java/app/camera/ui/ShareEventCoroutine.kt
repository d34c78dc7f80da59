package app.camera.ui

import bus.Helpers
import events.DataRefreshedEvent

/** Runs the first-launch setup of the fragment, then posts a data-refreshed event. */
suspend fun shareEvent(fragment: HomeFragment2) {
    fragment.onFirstLaunchSetup()
    // The event is posted only after the first-launch setup has returned.
    Helpers
        .getDefault()
        .post(DataRefreshedEvent())
}
