/*
 * Tracks device location through Android's LocationManager: it starts on lifecycle resume, stops
 * on pause, and sends availability changes to registered callbacks. start checks for fine or
 * coarse permission and records whether network or GPS is enabled. It then registers one shared
 * LocationTrackerListener for each provider the system knows, and that listener writes fixes and
 * availability back into this object. getBestLocation chooses between the last known network and
 * GPS fixes by age and then accuracy, and caches the winner. It returns lastLocation when stopped
 * or when nothing is cached. The started flag keeps start from registering twice, so each start
 * pairs with the pause that clears it.
 */
package app.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.logging.LocationLog

class LocationTracker(val context: Context) : LifecycleEventObserver {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * One listener instance serves both providers, so the single removeUpdates(listener) on pause
     * cancels both registrations.
     */
    private val listener = LocationTrackerListener(this)
    /**
     * LocationTrackerListener iterates this list directly to forward fixes, and addCallback keeps
     * its entries unique.
     */
    val callbacks = ArrayList<LocationCallback>()

    /**
     * Set in start from provider enablement and later flipped by the listener; pause leaves it
     * unchanged.
     */
    var available = false
    /**
     * Passed as the minimum distance with a minimum time of 0, so updates are limited only by 500
     * m of movement.
     */
    private val minDistance = 500f //meters
    /**
     * Holds the last non-null winner of getBestLocation and persists across calls and pauses.
     */
    private var cachedLocation: Location? = null
    private var started = false
    /**
     * Written by the listener on every fix and used as the fallback by getBestLocation.
     */
    var lastLocation: Location? = null

    /**
     * A non-null result only means the provider is known to the system. Enablement is read
     * separately with isProviderEnabled in start. On API 31 and above the check uses
     * getProviderProperties, and below that getProvider. An IllegalArgumentException counts as
     * unavailable.
     */
    fun isProviderAvailable(provider: String): Boolean {
        return try {
            val sdkVersion = Build.VERSION.SDK_INT
            if (sdkVersion >= Build.VERSION_CODES.S) {
                locationManager.getProviderProperties(provider) != null
            } else {
                locationManager.getProvider(provider) != null
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            false
        }
    }


    /**
     * Reports the current state rather than a change, so callers flip available first. Each
     * callback gets onAvailable when it is true and onLost otherwise.
     */
    fun notifyCallbacks() {
        for (callback in callbacks) {
            if (available) {
                callback.onAvailable()
            } else {
                callback.onLost()
            }
        }
    }

    fun addCallback(callback: LocationCallback) {
        // contains relies on equals, so a callback equal to one already present is not added
        // again.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }

    fun removeCallback(callback: LocationCallback) {
        if (callbacks.contains(callback)) {
            callbacks.remove(callback)
        }
    }

    /**
     * While started, queries both providers' last known fixes and picks one of them. A non-null
     * pick replaces cachedLocation, and the method returns the cache, or lastLocation when nothing
     * has been cached. When not started it returns lastLocation directly.
     */
    @SuppressLint("MissingPermission")
    fun getBestLocation() =
            if (started) {
                // A missing permission yields null for that provider only.
                val networkLocation: Location? = try{
                    locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                }catch (e: SecurityException){
                    Log.println(Log.ERROR, LocationLog::class.java.simpleName, "No suitable permission is present for NETWORK_PROVIDER\n"+Log.getStackTraceString(e))
                    null
                }
                val gpsLocation: Location? = try{
                    locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                }catch (e: SecurityException){
                    Log.println(Log.ERROR, LocationLog::class.java.simpleName, "No suitable permission is present for GPS_PROVIDER\n"+Log.getStackTraceString(e))
                    null
                }

                // If only one provider has a fix, that fix wins. If neither has one, the result is
                // null and the cache decides.
                val bestLocation: Location? =
                        if (networkLocation != null || gpsLocation != null) {
                            if (networkLocation == null) {
                                gpsLocation
                            } else if (gpsLocation == null) {
                                networkLocation
                            } else {

                                //take latest
                                var latest: Location = gpsLocation
                                // Location.time is in milliseconds. When the times are equal, both
                                // latest and oldest stay gpsLocation, and latest === accurate below
                                // returns it.
                                if (networkLocation.time  - gpsLocation.time  < 0) {
                                    latest = gpsLocation
                                } else if (networkLocation.time  - gpsLocation.time  > 0) {
                                    latest = networkLocation
                                }

                                //take oldest
                                var oldest: Location = gpsLocation
                                // oldest is the other fix, so latest and oldest are distinct
                                // unless the times are equal.
                                if (networkLocation.time  - gpsLocation.time  < 0) {
                                    oldest = networkLocation
                                } else if (networkLocation.time  - gpsLocation.time  > 0) {
                                    oldest = gpsLocation
                                }

                                //compare
                                if (latest.time  - oldest.time  > 2*60*1000) {
                                    // A fix more than 120000 ms newer wins regardless of accuracy.
                                    // For example, GPS at time 0 and network at 150000 picks
                                    // network.
                                    latest
                                } else {

                                    //take least accurate
                                    var inaccurate: Location = oldest
                                    // accuracy is a radius in meters, so smaller is better. When
                                    // the accuracies are equal, both inaccurate and accurate stay
                                    // oldest.
                                    if (oldest.accuracy - latest.accuracy < 0) {
                                        inaccurate = latest
                                    }

                                    //take most accurate
                                    var accurate: Location = oldest
                                    if (oldest.accuracy - latest.accuracy > 0) {
                                        accurate = latest
                                    }

                                    // A newer fix that is also at least as precise is taken, for
                                    // example latest at 15 m against oldest at 40 m.
                                    if (latest === accurate) {
                                        latest
                                    } else if (latest === inaccurate) {
                                        // A newer but less precise fix is kept only when it is
                                        // under 200 m worse and both fixes report the same
                                        // provider. For example, oldest at 20 m and latest at 150
                                        // m differ by 130 and reach the provider check. A latest
                                        // at 300 m differs by 280, so oldest is used.
                                        if (inaccurate.accuracy - accurate.accuracy < 200) {
                                            if (networkLocation.provider == gpsLocation.provider) {
                                                latest
                                            } else {
                                                oldest
                                            }
                                        } else {
                                            oldest
                                        }
                                    } else {
                                        // equal accuracy of different fixes: keep the cached one
                                        null
                                    }
                                }
                            }
                        } else {
                            null
                        }

                // A null pick leaves the previous cachedLocation in place.
                if(bestLocation !=null) {
                    cachedLocation  = bestLocation
                }

                if (cachedLocation == null) {
                    lastLocation
                }else{
                    cachedLocation
                }

            } else {
                //not started return lastLocation
                lastLocation
            }

    /**
     * Pause removes both provider registrations and clears started, so the next resume registers
     * them again.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                Log.d("MyLocationManager", "MyLocationManager.onResume")
                start()
            }
            Lifecycle.Event.ON_PAUSE -> {
                Log.d("MyLocationManager", "MyLocationManager.onPause")
                Log.d("MyLocationManager", "MyLocationManager.turnOff")
                locationManager.removeUpdates(listener)
                started = false
            }
            else -> {}
        }
    }


    /**
     * Returns without doing anything when neither location permission is granted, leaving started
     * false.
     */
    @SuppressLint("MissingPermission")
    fun start() {
        if (   ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.d("MyLocationManager", "MyLocationManager.tryTurnOn")
            // Prevents a second resume from registering the listener twice.
            if (false == started) {
                try {
                    // Counts the tracker as available when either provider is enabled at start
                    // time.
                    available = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    if (isProviderAvailable(LocationManager.NETWORK_PROVIDER)) {
                        Log.d("MyLocationManager", "MyLocationManager.tryTurnOn: NETWORK_PROVIDER != null")
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, minDistance, listener)
                    } else {
                        Log.d("MyLocationManager", "MyLocationManager.tryTurnOn: NETWORK_PROVIDER == null")
                    }
                    if (isProviderAvailable(LocationManager.GPS_PROVIDER)) {
                        Log.d("MyLocationManager", "MyLocationManager.tryTurnOn: GPS_PROVIDER != null")
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, minDistance, listener)
                    } else {
                        Log.d("MyLocationManager", "MyLocationManager.tryTurnOn: GPS_PROVIDER == null")
                    }
                    // started is set only after both registration attempts. A SecurityException
                    // skips this line, so the next start retries, though available may already
                    // have been updated.
                    started = true
                    Log.d("MyLocationManager", "MyLocationManager.turnedOn")
                } catch (e: SecurityException) {
                    e.printStackTrace()
                }
            } else {
                Log.d("MyLocationManager", "MyLocationManager. is already running")
            }
        }
    }
}
