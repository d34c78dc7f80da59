package events

/** An event that asks the drawer to refresh; id names what changed. */
class DrawerRefreshEvent(val id: Int)
