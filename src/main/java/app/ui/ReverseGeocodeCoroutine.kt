/*
 * Fills the dialog's place fields from a coordinate by running two reverse lookups, each reading
 * only the first address found. The fragment's geocoder builds an "area, country" label and the
 * country code, and an English-locale Geocoder then sets areaName and countryName. An empty result
 * changes nothing. An IOException ends the work quietly, so fields set before it stay set.
 */
package app.ui

import android.content.Context
import android.location.Address
import android.location.Geocoder

import com.google.android.gms.maps.model.LatLng

import java.io.IOException
import java.util.Locale

import app.places.AddressFormatter

suspend fun ImageInfoDialogFragment.reverseGeocode(location: LatLng,context:Context) {
    try {
        // With no platform geocoder backend, neither lookup runs and every field keeps its value.
        if (Geocoder.isPresent()){
            val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
            with(addresses){
                this?.firstOrNull()?.let { address ->

                    with(address){

                        // maxAddressLineIndex is -1 when the address has no lines, and such a
                        // result is skipped.
                        if (maxAddressLineIndex > -1){
                            val areaName = AddressFormatter.resolveAreaName(this)
                            val countryName = AddressFormatter.resolveCountryName(this)
                            // A null or blank code leaves the earlier countryCode in place.
                            if (!countryCode.isNullOrBlank()){
                                this@reverseGeocode.countryCode = countryCode
                            }
                            val result = java.lang.StringBuilder()
                            if (areaName != null) result.append(areaName)
                            // The separator goes in only when both parts exist: "Paris" and
                            // "France" give "Paris, France", either one alone gives just that
                            // name, and neither gives "".
                            if (result.isNotEmpty() && countryName != null) result.append(", ")
                            if (countryName != null) result.append(countryName)
                            val addressLines = result.toString()
                            // Newlines become spaces, so the label fits on one line.
                            overlayId = addressLines.replace("\n", " ")
                        }

                    }

                }
            }
            // This second lookup gives English names whatever the device language is.
            val englishGeocoder = Geocoder(context, Locale.ENGLISH)

            val englishAddresses: List<Address>? = englishGeocoder.getFromLocation(location.latitude,location.longitude,1)

            with(englishAddresses){
                this?.firstOrNull()?.let { address ->

                    with(address) {
                        if (maxAddressLineIndex > -1) {
                            areaName = AddressFormatter.resolveAreaName(this)
                            this@reverseGeocode.countryName = AddressFormatter.resolveCountryName(this)
                        }
                    }

                }
            }
        }
    } catch (ioException: IOException) {
        // Lookup is best effort; on failure the fields keep their values
    }
}
