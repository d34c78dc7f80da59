/*
 * Measures distances between coordinates and picks the better of the network and GPS fixes cached
 * by a LocationManager. The selection reads both last-known fixes and returns whichever exists if
 * the other is missing. Otherwise it orders the pair by time and accuracy through the comparison
 * helpers below, then applies a two-minute recency cutoff and an accuracy-gap rule. The object
 * keeps no state, and prettyString formats a fix for logs.
 */
package mobi.cylerix.commonandroid.helper

import android.location.Location
import android.location.LocationManager

import mobi.cylerix.commonandroid.logger.Logcat

object LocationHelper {
    // MARK: Methods
    fun distanceBetween(
        startLatitude: Double,
        startLongitude: Double,
        endLatitude: Double,
        endLongitude: Double
    ): Float {
        // Location.distanceBetween writes its result into this array, with the distance in meters
        // at index 0.
        val result = FloatArray(1)
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, result)
        return result[0]
    }

    /**
     * Reads the coordinates of both fixes and delegates to the coordinate overload.
     */
    fun distanceBetween(locationA: Location, locationB: Location): Float {
        return distanceBetween(
            locationA.latitude,
            locationA.longitude,
            locationB.latitude,
            locationB.longitude
        )
    }

    /**
     * Returns null when neither provider has a cached fix or when location permission is missing.
     */
    fun getBetterLocationFromLocationManagerCache(manager: LocationManager): Location? {
        try {
            val locationNetwork = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            val locationGps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            if (locationNetwork == null && locationGps == null) {
                return null
            }
            if (locationNetwork == null) {
                return locationGps
            }
            if (locationGps == null) {
                return locationNetwork
            }

            val olderLocation = getOlderLocation(locationNetwork, locationGps)
            val newerLocation = getNewerLocation(locationNetwork, locationGps)
            // The limit is 120000 ms: with a network fix at 0 and a GPS fix at 150000, the GPS fix
            // wins whatever its accuracy.
            if (newerLocation.time - olderLocation.time > 2 * 60 * 1000) {
                return newerLocation
            }

            val lessAccuracyLocation = getLessAccuracyLocation(olderLocation, newerLocation)
            val moreAccuracyLocation = getMoreAccuracyLocation(olderLocation, newerLocation)
            return when {
                // With equal accuracies both helpers return olderLocation, so neither branch
                // matches and the newer fix is returned.
                newerLocation === moreAccuracyLocation -> {
                    newerLocation
                }
                newerLocation === lessAccuracyLocation -> {
                    // Accuracy is a radius in meters, so a larger value is worse. A newer 250 m
                    // fix against an older 100 m fix differs by 150, so the newer one is kept only
                    // if the providers match.
                    if (lessAccuracyLocation.accuracy - moreAccuracyLocation.accuracy < 200 &&
                        isSameProvider(locationNetwork, locationGps)
                    ) {
                        newerLocation
                    } else {
                        olderLocation
                    }
                }
                else -> {
                    newerLocation
                }
            }
        } catch (exception: SecurityException) {
            // getLastKnownLocation throws SecurityException without location permission; it is
            // logged and treated as no fix.
            Logcat.ERROR.log(
                LocationHelper::class.java,
                "No suitable permission is present",
                exception
            )
            return null
        }
    }

    fun getLessAccuracyLocation(locationA: Location, locationB: Location): Location {
        // Returns the fix with the larger accuracy radius; on a tie it returns locationA.
        return if (locationA.accuracy - locationB.accuracy < 0) {
            locationB
        } else {
            locationA
        }
    }

    fun getMoreAccuracyLocation(locationA: Location, locationB: Location): Location {
        // Returns the fix with the smaller accuracy radius; on a tie it returns locationA.
        return if (locationA.accuracy - locationB.accuracy > 0) {
            locationB
        } else {
            locationA
        }
    }

    fun getNewerLocation(locationA: Location, locationB: Location): Location {
        // On equal times this returns locationB, as getOlderLocation does, so both helpers give
        // the same fix.
        return if (locationA.time - locationB.time <= 0) {
            locationB
        } else {
            locationA
        }
    }

    fun getOlderLocation(locationA: Location, locationB: Location): Location {
        return if (locationA.time - locationB.time >= 0) {
            locationB
        } else {
            locationA
        }
    }

    fun isSameProvider(locationA: Location, locationB: Location): Boolean {
        return locationA.provider == locationB.provider
    }

    /**
     * A null fix prints as "unknown"; otherwise fields are joined as provider, time, latitude,
     * longitude, accuracy.
     */
    fun prettyString(location: Location?): String {
        return if (location != null) {
            location.provider + ", " +
                    location.time + ", " +
                    location.latitude + ", " +
                    location.longitude + ", " +
                    location.accuracy
        } else {
            "unknown"
        }
    }
}
