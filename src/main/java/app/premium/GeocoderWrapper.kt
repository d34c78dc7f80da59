package app.premium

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
}
