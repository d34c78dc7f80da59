package adapters

import analytics.firebase.DelegateHolder
import android.location.Location
import app.location.LocationCallback
import app.location.LocationTracker

/** Hands each new device location from [tracker] to [callback], which fetches the weather for it. */
class LocationCallbackAdapter(val tracker: LocationTracker) : LocationCallback {
    var callback: DelegateHolder? = null

    override fun onLocationChanged(location: Location) {
        callback?.fetchWeatherForLocation(location)
    }

    override fun onAvailable() {}

    override fun onLost() {}
}
