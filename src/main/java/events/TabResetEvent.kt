package events

/** Asks MainFragment to go back to its first page. */
class TabResetEvent
