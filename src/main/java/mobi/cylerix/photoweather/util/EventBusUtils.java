package mobi.cylerix.photoweather.util;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers a subscriber with the default EventBus at most once, and unregisters it only when it
 * is registered, so start and stop callbacks may call these in any order.
 */
public final class EventBusUtils {

    private EventBusUtils() {
    }

    public static void subscribe(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public static void unsubscribe(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }
}
