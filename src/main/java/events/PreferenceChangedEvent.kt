package events

/** Posted (sticky) when the premium state changed, so screens redraw their premium locks. */
class PreferenceChangedEvent
