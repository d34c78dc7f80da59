package app.events

/** The products that the billing state lists as active (posted sticky). */
class ListEvent(@JvmField val items: List<*>)
