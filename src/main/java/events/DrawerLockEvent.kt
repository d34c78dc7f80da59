package events

/** Asks the home screen to lock its drawer closed. */
class DrawerLockEvent
