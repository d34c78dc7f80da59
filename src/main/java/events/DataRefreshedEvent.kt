package events

/** The premium state changed: [items] are the active subscriptions. */
class DataRefreshedEvent(@JvmField val items: List<*>)
