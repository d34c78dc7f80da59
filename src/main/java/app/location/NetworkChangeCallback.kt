package app.location

/** Told by NetworkMonitor when a usable network comes or goes. */
interface NetworkChangeCallback {
    fun onAvailable()
    fun onLost()
}
