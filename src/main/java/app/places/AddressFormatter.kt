/*
 * Builds display names from an Android Address: an area name from the locality, an address line
 * holding the postal code, or the admin area; and a country name in which a United States address
 * uses its admin area instead.
 */
package app.places

import android.location.Address

internal object AddressFormatter {

    fun resolveAreaName(address: Address): String? {
        if (address.adminArea == "England") {
            if (address.locality != null) {
                return address.locality
            }
            if (address.postalCode != null) {
                // Uses the part of an address line that holds the postal code, without the code itself
                for (i in 0..address.maxAddressLineIndex) {
                    // Splitting "10 High St, Camden NW1 8AB" on commas, the piece " Camden NW1
                    // 8AB" contains postal code "NW1 8AB", and removing the code and trimming
                    // gives "Camden".
                    val areaName = address.getAddressLine(i)
                        ?.split(",")
                        ?.firstOrNull { it.contains(address.postalCode) }
                        ?.replace(address.postalCode, "")
                        ?.trim()

                    if (areaName != null) {
                        return areaName
                    }
                }
            }
            return address.adminArea
        }
        return address.locality ?: address.adminArea
    }

    fun resolveCountryName(address: Address): String? =
        if (address.countryName != null) {
            // A non-null United States country name gives way to the admin area, and falls back to
            // the country name if the admin area is null.
            if (address.countryName != "United States") address.countryName else (address.adminArea
                ?: address.countryName)
        } else {
            null
        }
}
