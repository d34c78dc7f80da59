/*
 * Returns the city name for a sticker. Each get call wraps the geocoder provider's current model
 * in a new GeocoderResultAdapter, so the newest geocoder result is used.
 */
package mobi.cylerix.photoweather.fragments.stickers.providers

import android.content.res.Resources

import mobi.cylerix.appdal.providers.DataProvider
import mobi.cylerix.commonjava.base.Getter
import mobi.cylerix.photoweather.storage.adapter.GeocoderResultAdapter

class CityProvider(private val resources: Resources) : Getter<String> {

    override fun get(): String {
        return GeocoderResultAdapter(
            DataProvider.getInstance().geocoderProvider.model,
            resources
        ).city
    }
}
