package helpers

import org.greenrobot.eventbus.EventBus

/** Subscribes a screen to the default event bus while it is started; registering twice is harmless. */
object EventBusHelper {

    @JvmStatic
    fun register(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber)
    }

    @JvmStatic
    fun unregister(subscriber: Any) = EventBus.getDefault().unregister(subscriber)
}
