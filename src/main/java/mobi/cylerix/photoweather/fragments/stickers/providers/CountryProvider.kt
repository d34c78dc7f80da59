/*
 * Returns the country for a sticker. Each get call builds a fresh GeocoderResultAdapter over the
 * geocoder provider's current model and resources, so nothing is cached.
 */
package mobi.cylerix.photoweather.fragments.stickers.providers

import android.content.res.Resources

import mobi.cylerix.appdal.providers.DataProvider
import mobi.cylerix.commonjava.base.Getter
import mobi.cylerix.photoweather.storage.adapter.GeocoderResultAdapter

class CountryProvider(private val resources: Resources) : Getter<String> {

    override fun get(): String {
        return GeocoderResultAdapter(
            DataProvider.getInstance().geocoderProvider.model,
            resources
        ).country
    }
}
