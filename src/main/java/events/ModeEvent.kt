package events

/** Asks MainFragment to show the page of [mode]. */
class ModeEvent(@JvmField val mode: CaptureMode, @JvmField val smooth: Boolean)
