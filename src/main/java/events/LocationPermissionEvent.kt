package events

/** Permissions denied for a request code. */
class LocationPermissionEvent(@JvmField val code: Int, @JvmField val permissions: List<String>)
