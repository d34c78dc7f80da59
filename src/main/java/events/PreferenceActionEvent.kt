package events

/** Permissions granted for a request code. */
class PreferenceActionEvent(@JvmField val permissions: List<String>, @JvmField val code: Int)
