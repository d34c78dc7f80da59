/*
 * Supplies empty LocationCallback handlers; onLost is final, so subclasses cannot handle it.
 */
package app.location

import android.location.Location

abstract class LocationCallbackAdapter : LocationCallback {
    override fun onLocationChanged(location: Location) {}
    override fun onAvailable() {}
    final override fun onLost() {}
}
