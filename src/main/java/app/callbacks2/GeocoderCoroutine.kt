package app.callbacks2

import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * The place picker's lookup of a marked point (launched on IO): the device geocoder's addresses at [latLng], indexed
 * by their names, then the suggestions on the main thread (LocationSaveCoroutine). A failed lookup lists none.
 */
class GeocoderCoroutine(val fragment: LocationPickerFragment, val latLng: LatLng) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val addresses = try {
            fragment.geocoderWrapper?.geocoder?.getFromLocation(latLng.latitude, latLng.longitude, 10)
        } catch (e: IOException) {
            null
        }
        val map = fragment.indexAddresses(addresses.orEmpty())
        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.Main, LocationSaveCoroutine(fragment, latLng, map, null) as suspend CoroutineScope.() -> Unit)
    }
}
