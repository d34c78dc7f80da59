package events

/** Asks the activity to start the purchase of [productId] (the default product when null). */
class OpenLinkEvent(@JvmField val productId: String?)
