/*
 * Runs handleFirstLaunch, then posts DataRefreshedEvent for subscribers to reload.
 */
package app.ui

import app.events.DataRefreshedEvent
import org.greenrobot.eventbus.EventBus

suspend fun MainFragment.syncContinuation() {
    handleFirstLaunch()
    EventBus.getDefault().post(DataRefreshedEvent())
}
