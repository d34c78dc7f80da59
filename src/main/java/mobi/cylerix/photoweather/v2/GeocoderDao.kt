/*
 * Reverse-geocodes one coordinate with the platform Geocoder. It passes the first address's
 * locality, country name and coordinates, as strings under fixed keys, to the callback.
 */
package mobi.cylerix.photoweather.v2

import android.content.Context
import android.location.Geocoder
import mobi.cylerix.commonjava.base.Callback

class GeocoderDao(context: Context) {
    private val geocoder = Geocoder(context)

    fun getFromLocation(latitude: Double, longitude: Double, callback: Callback<Map<String, String>>) {
        // This is a blocking lookup that asks for at most one result.
        val addressList = geocoder.getFromLocation(latitude, longitude, 1)
        // When the list is empty the callback is never called, so callers get no reply at all.
        if (addressList.size > 0) {
            val address = addressList[0]
            val data = mapOf(
                    Pair("geocoder.address.locality", address.locality),
                    Pair("geocoder.address.country_name", address.countryName),
                    Pair("geocoder.address.latitude", "${address.latitude}"),
                    Pair("geocoder.address.longitude", "${address.longitude}")
            )
            callback.call(data)
        }
    }
}
