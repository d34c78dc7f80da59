package viewtracking

import org.greenrobot.eventbus.EventBus

/** Registers a screen with the default EventBus while it is started. */
object ViewFinder {
    @JvmStatic
    fun register(subscriber: Any) {
        val bus = EventBus.getDefault()
        if (!bus.isRegistered(subscriber)) bus.register(subscriber)
    }

    @JvmStatic
    fun unregister(subscriber: Any) = EventBus.getDefault().unregister(subscriber)
}
