/*
 * Turns a coordinate into an ordered list of typed PlaceData entries: up to ten geocoded addresses
 * are ordered by SortComparator using each one's distance from the coordinate. Every address with
 * a non-numeric feature name gives a feature entry, and then only the first address adds street,
 * area, country and administrative entries when present. The list is saved on the main thread
 * without run waiting for it, and an exception leaves nothing saved.
 */
package app.viewmodel.data

import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.util.Log
import app.places.AddressFormatter
import app.places.SortComparator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photowheater.data.places.models.PlaceData
import java.util.regex.Pattern

/**
 * Reverse-geocodes the coordinates into PlaceData components and saves them under requestCode.
 */
class FetchPlacesJob(private val latitude: Double, private val longitude: Double, private val requestCode: String, private val model: DataViewModel) {

    suspend fun run() {
        val repository = model.placesRepository
        println("PlacesRepository.fetch")
        val addressLookup = repository.addressLookup
        try {
            // Without a Geocoder nothing is saved, so no data ever arrives for requestCode.
            if (Geocoder.isPresent()) {
                // Synchronous geocoder call that may do network I/O and asks for at most 10
                // results; a null result is treated as an empty list, so an empty list gets saved.
                val addresses = addressLookup.geocoder.getFromLocation(latitude, longitude, 0xa)
                        ?: mutableListOf()
                val addressComponents = mutableListOf<PlaceData>()
                // One-element buffer reused for every distanceBetween call, which writes the
                // distance in metres to index 0.
                val floats = FloatArray(1)

                val distances = mutableMapOf<Address, Float>()
                // Matches names made only of digits, optionally followed by separators and more
                // digits, such as 12 or 12 14, so such names give no feature entry; Main Street
                // does not match.
                val numbers = Pattern.compile("[\\d]+[\\s-/|]*[\\d]*")
                addresses.forEach { address ->
                    // evaluate the user's distance from the address component
                    Location.distanceBetween(address.latitude, address.longitude, latitude, longitude, floats)
                    distances[address] = floats[0]
                }
                // Sorting a copy leaves the geocoder's list as returned; one or zero addresses
                // skip the comparator.
                val orderedAddresses = mutableListOf<Address>().apply { addAll(addresses) }
                if (orderedAddresses.size > 1) orderedAddresses.sortWith(SortComparator(distances, 0x0))
                // Feature entries for every address come first in the result, ahead of the
                // components of the first address.
                orderedAddresses.forEach { address ->
                    address.featureName?.let { featureName ->
                        if (!numbers.matcher(featureName).matches()) addressComponents.add(PlaceData("feature", featureName).apply {
                            latitude = address.latitude
                            longitude = address.longitude
                        })
                    }
                }
                // The street entry takes the first non-null of thoroughfare, subAdminArea,
                // subLocality and locality; for example, with no thoroughfare or subAdminArea but
                // a subLocality of Old Town, the thoroughfare entry reads Old Town.
                orderedAddresses.let { addresses ->
                    addresses.firstOrNull()?.let { address ->
                        address.let { addressComponent ->
                            addressComponent.thoroughfare
                                    ?: addressComponent.subAdminArea
                                    ?: addressComponent.subLocality
                                    ?: addressComponent.locality
                        }?.let { streetValue ->
                            addressComponents.add(PlaceData("thoroughfare", streetValue).apply {
                                latitude = address.latitude
                                longitude = address.longitude
                            })
                        }
                        (AddressFormatter::resolveAreaName)(address)?.let { areaName ->
                            addressComponents.add(PlaceData("locality", areaName).apply {
                                latitude = address.latitude
                                longitude = address.longitude
                            })
                        } ?: address.featureName?.let { featureName ->
                            addressComponents.add(PlaceData("locality", featureName).apply {
                                // This fallback runs only when resolveAreaName gave null, so the
                                // locality entry can repeat a feature entry's text.
                                latitude = address.latitude
                                longitude = address.longitude
                            })
                        }
                        (AddressFormatter::resolveCountryName)(address)?.let { countryName ->
                            addressComponents.add(PlaceData("countryName", countryName).apply {
                                latitude = address.latitude
                                longitude = address.longitude
                            })
                        }
                        // The raw country code is stored next to the resolved country name.
                        address.countryCode?.let { countryCode ->
                            addressComponents.add(PlaceData("countryCode", countryCode).apply {
                                latitude = address.latitude
                                longitude = address.longitude
                            })
                        }
                        address.adminArea?.let { adminArea ->
                            addressComponents.add(PlaceData("adminArea", adminArea).apply {
                                latitude = address.latitude
                                longitude = address.longitude
                            })
                        }
                        // Added even when the same text already filled the thoroughfare entry, so
                        // one value can appear under two types.
                        address.subLocality?.let { subLocality ->
                            addressComponents.add(PlaceData("subLocality", subLocality).apply {
                                latitude = address.latitude
                                longitude = address.longitude
                            })
                        }
                        address.subAdminArea?.let { subAdminArea ->
                            addressComponents.add(PlaceData("subAdminArea", subAdminArea).apply {
                                latitude = address.latitude
                                longitude = address.longitude
                            })
                        }
                    }
                }
                // GlobalScope ties the save to no caller scope, so it is not cancelled with the
                // caller, and run returns before the save completes.
                GlobalScope.launch(Dispatchers.Main) {
                    repository.saveData(requestCode, addressComponents)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("GeocoderDataSource", "", e)
        }
    }
}
