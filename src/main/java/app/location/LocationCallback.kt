package app.location

import android.location.Location

/** Told by LocationTracker of each new fix and of location turning available or lost. */
interface LocationCallback {
    fun onLocationChanged(location: Location)
    fun onAvailable()
    fun onLost()
}
