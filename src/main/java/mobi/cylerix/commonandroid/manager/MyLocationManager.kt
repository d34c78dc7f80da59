/*
 * Tracks device location for a lifecycle owner by listening to the network and GPS providers and
 * passing events on to registered LocationCallback objects. On resume, startUpdates checks the
 * fine-location permission, records whether either provider is enabled and subscribes one shared
 * listener to each provider the device has. On pause the listener is removed and running is
 * cleared. The listener keeps lastLocation current and flips the available flag only on
 * transitions, then notifyCallbacks tells every callback which state now holds. While running,
 * getBestLastLocation picks between the two providers' last known fixes by age and accuracy and
 * keeps its pick in bestLocation.
 */
package mobi.cylerix.commonandroid.manager

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.LocationProvider
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import mobi.cylerix.commonandroid.logger.Logcat

/**
 * Lint's permission check is silenced for the whole class; startUpdates checks
 * ACCESS_FINE_LOCATION itself on API 23 and up, and both methods that query providers catch
 * SecurityException.
 */
@SuppressLint("MissingPermission")
class MyLocationManager(val context: Context) : LifecycleObserver {

    companion object {
        private val TAG = "MyLocationManager"
    }

    interface LocationCallback {
        fun onAvailable()
        fun onLosing()
        fun onLocationChanged(location: Location)
    }

    /**
     * A no-op implementation that callers can subclass, overriding only the events they need.
     */
    open class EmptyLocationCallback : LocationCallback {
        override fun onAvailable() {}
        override fun onLosing() {}
        override fun onLocationChanged(location: Location) {}
    }

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * One listener instance is registered with both providers, so fixes and provider events from
     * network and GPS arrive through the same methods, and onPause removes both with a single
     * removeUpdates call.
     */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            Log.d(TAG, "$TAG.onLocationChanged: location = [$location]")
            // Callbacks run before lastLocation is replaced, so a callback that reads lastLocation
            // still sees the previous fix.
            callbacks.forEach { it.onLocationChanged(location) }
            lastLocation = location
        }

        // Only logs; status changes never alter available.
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            Log.d(
                TAG, "$TAG.onStatusChanged: provider = [$provider], " +
                        "status = [${when (status) {
                            LocationProvider.OUT_OF_SERVICE -> "OUT_OF_SERVICE"
                            LocationProvider.TEMPORARILY_UNAVAILABLE -> "TEMPORARILY_UNAVAILABLE"
                            LocationProvider.AVAILABLE -> "AVAILABLE"
                            else -> "unknown"
                        }
                        }], " +
                        "extras = [$extras]"
            )
        }

        override fun onProviderEnabled(provider: String) {
            Log.d(TAG, "$TAG.onProviderEnabled: provider = [$provider]")
            // Notifies only on the false-to-true transition, so enabling GPS while network is
            // already enabled notifies nobody.
            if ((provider == LocationManager.NETWORK_PROVIDER || provider == LocationManager.GPS_PROVIDER) && !available) {
                Log.d(TAG, "$TAG.onAvailable")
                available = true
                notifyCallbacks()
            }
        }

        override fun onProviderDisabled(provider: String) {
            Log.d(TAG, "$TAG.onProviderDisabled: provider = [$provider]")
            // The manager becomes unavailable only when neither network nor GPS is still enabled.
            if ((provider == LocationManager.NETWORK_PROVIDER || provider == LocationManager.GPS_PROVIDER) && available &&
                !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Log.d(TAG, "$TAG.onLosing")
                available = false
                notifyCallbacks()
            }
        }
    }

    private val callbacks: MutableList<LocationCallback> = ArrayList()
    /**
     * Most recent fix delivered by the listener; null until the first update arrives.
     */
    var lastLocation : Location? = null
    /**
     * Minimum distance in metres between updates, read only when startUpdates subscribes, so a
     * change while running takes effect at the next start.
     */
    var minDistance: Float = 500f
    /**
     * True only after startUpdates has finished subscribing and until the next onPause.
     */
    var running = false
    /**
     * Seeded by startUpdates without notifying anyone, then toggled by the listener, which does
     * notify.
     */
    var available = false
  /**
   * Last fix chosen by getBestLastLocation, kept across calls so that a call finding no provider
   * fix still returns the previous pick.
   */
  var bestLocation : Location? =null

    fun getBestLastLocation(): Location? {
        // While stopped, the provider caches are not read and the listener's last fix is returned
        // as it is, possibly null.
        if (!running) return lastLocation
        var bestLocation: Location? = null
        try {
            val locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            val locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)

            if (locationNet != null || locationGPS != null) {
                if (locationNet == null) {
                    bestLocation = locationGPS
                } else if (locationGPS == null) {
                    bestLocation = locationNet
                } else {
                    // Time
                    val earlierLocation = if (locationNet.time - locationGPS.time < 0) locationNet else locationGPS
                    val laterLocation = if (locationNet.time - locationGPS.time > 0) locationNet else locationGPS
                    val MINUTES_2 = 1000 * 60 * 2 // 2 minutes
                    // On equal timestamps both names hold the GPS fix. A fix more than 2 minutes
                    // later wins outright: net at 1,000,000 ms and GPS at 1,200,000 ms differ by
                    // 200,000 > 120,000, so the GPS fix is returned.
                    if (laterLocation.time - earlierLocation.time > MINUTES_2) {
                        bestLocation = laterLocation
                    } else {
                        // Accuracy
                        val lessAccurateLocation = if (earlierLocation.accuracy - laterLocation.accuracy < 0) laterLocation else earlierLocation
                        // lessAccurateLocation is the fix with the larger accuracy radius and
                        // moreAccurateLocation the one with the smaller radius. On a tie, both are
                        // earlierLocation.
                        val moreAccurateLocation = if (earlierLocation.accuracy - laterLocation.accuracy > 0) laterLocation else earlierLocation
                        // A later fix that is also more accurate always wins.
                        if (laterLocation == moreAccurateLocation) {
                            bestLocation = laterLocation
                        } else if (laterLocation == lessAccurateLocation) {
                            // A later but less accurate fix wins only when its accuracy radius is
                            // under 200 metres larger and both fixes report the same provider, or
                            // both report null. Example: earlier accuracy 20 and later accuracy
                            // 100 differ by 80, but with providers network and gps the earlier fix
                            // is kept.
                            bestLocation = if (lessAccurateLocation.accuracy - moreAccurateLocation.accuracy < 200) {
                                // Same Providers
                                if (locationNet.provider == null) {
                                    if (locationGPS.provider == null) {
                                        laterLocation
                                    } else {
                                        earlierLocation
                                    }
                                } else {
                                    if (locationNet.provider == locationGPS.provider) {
                                        laterLocation
                                    } else {
                                        earlierLocation
                                    }
                                }
                            } else {
                                earlierLocation
                            }
                        }
                    }
                }
            }
        } catch (e: SecurityException) {
            // After logging, the method falls through and returns the cached pick or lastLocation.
            Logcat.ERROR.log(this, "No suitable permission is present", e)
        }

        // Keeps the last chosen location and falls back to the last update from the listener
        if (bestLocation != null) {
         this.bestLocation =bestLocation
        }
        return this.bestLocation ?: lastLocation
    }

    fun notifyCallbacks() {
        // Every callback gets the same event, chosen from the current value of available rather
        // than from which provider changed.
        callbacks.forEach { if (available) it.onAvailable() else it.onLosing() }
    }

    fun addCallback(callback: LocationCallback) {
        // Duplicates, judged by equals, are skipped so a callback is called once per event.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }

    fun startUpdates() : Boolean {
        // Check permission usability
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return running
        Log.d(TAG, "$TAG.tryTurnOn")
        if (!running) {
            try {
                // Only this first reading of available goes without a callback; every later change
                // arrives through the listener.
                available = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                // Each provider is requested only if the device has it. A minimum time of 0 leaves
                // minDistance as the only throttle on updates.
                if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                    Log.d(TAG, "$TAG.tryTurnOn: NETWORK_PROVIDER != null")
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, minDistance, locationListener)
                } else {
                    Log.d(TAG, "$TAG.tryTurnOn: NETWORK_PROVIDER == null")
                }
                if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
                    Log.d(TAG, "$TAG.tryTurnOn: GPS_PROVIDER != null")
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, minDistance, locationListener)
                } else {
                    Log.d(TAG, "$TAG.tryTurnOn: GPS_PROVIDER == null")
                }
                // Set even when the device has neither provider, in which case nothing is
                // subscribed.
                running = true
                Log.d(TAG, "$TAG.turnedOn")
            } catch (e: SecurityException) {
                // A SecurityException leaves running false, so false is returned and the next
                // onResume tries again.
                e.printStackTrace()
            }
        } else {
            Log.d(TAG, "$TAG. is already running")
        }
        return running
    }

    fun removeCallback(callback: LocationCallback) {
        if (callbacks.contains(callback)) {
            callbacks.remove(callback)
        }
    }

    /**
     * Called on every resume of the observed lifecycle; startUpdates ignores the call while
     * already running.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Log.d(TAG, "$TAG.onResume")
        startUpdates()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        Log.d(TAG, "$TAG.onPause")
        Log.d(TAG, "$TAG.turnOff")
        locationManager.removeUpdates(locationListener)
        // Clearing running makes getBestLastLocation return only lastLocation and lets the next
        // startUpdates subscribe again.
        running = false
    }

}
