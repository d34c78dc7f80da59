/*
 * Receives the LocationManager updates that LocationTracker.start registers and writes the results
 * back into that tracker. Each fix goes to every tracker callback and is stored as lastLocation.
 * Network or GPS enable and disable events change tracker.available and call notifyCallbacks only
 * when the flag actually changes.
 */
package app.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.util.Log

internal class LocationTrackerListener(val tracker: LocationTracker) : LocationListener {
    /**
     * Callbacks run before lastLocation is updated, so during a callback tracker.lastLocation
     * still holds the previous fix.
     */
    override fun onLocationChanged(location: Location) {
        Log.d("MyLocationManager", "MyLocationManager.onLocationChanged: location = [${location}]")
        for (callback in tracker.callbacks) {
            callback.onLocationChanged(location)
        }
        tracker.lastLocation = location
    }

    /**
     * Only network or GPS events count, and notification happens only on a change from unavailable
     * to available. A second provider being enabled does not notify again.
     */
    override fun onProviderEnabled(provider: String) {
        Log.d("MyLocationManager", "MyLocationManager.onProviderEnabled: provider = [${provider}]")
        if (provider == LocationManager.NETWORK_PROVIDER || provider == LocationManager.GPS_PROVIDER) {
            if (!tracker.available) {
                Log.d("MyLocationManager", "MyLocationManager.onAvailable")
                tracker.available = true
                tracker.notifyCallbacks()
            }
        }
    }

    override fun onProviderDisabled(provider: String) {
        Log.d("MyLocationManager", "MyLocationManager.onProviderDisabled: provider = [${provider}]")
        if (provider == LocationManager.NETWORK_PROVIDER || provider == LocationManager.GPS_PROVIDER) {
            // The tracker becomes unavailable only when neither network nor GPS is still enabled.
            val locationManager = tracker.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (tracker.available &&
                !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Log.d("MyLocationManager", "MyLocationManager.onLost")
                tracker.available = false
                tracker.notifyCallbacks()
            }
        }
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
}
