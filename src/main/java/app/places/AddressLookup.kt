/*
 * Builds one Geocoder from the given context when constructed.
 */
package app.places

import android.content.Context
import android.location.Geocoder

internal class AddressLookup(context: Context) {
    val geocoder = Geocoder(context)
}
