package app.premium

import android.location.Address
import android.location.Geocoder

/**
 * Wrapper for Android [Geocoder].
 */
class GeocoderWrapper(geocoder: Geocoder) {
    /**
     * Set once from the constructor argument and never reassigned.
     */
    val geocoder: Geocoder

    init {
        this.geocoder = geocoder
    }

    /** Up to 10 places whose names match [query]; null when the geocoder fails. */
    fun search(query: String): List<Address>? = try {
        geocoder.getFromLocationName(query, 10)
    } catch (e: java.io.IOException) {
        null
    }
}
