package app.maps

import app.callbacks2.LocationPickerFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

/** A tap on a map, told apart by [kind]. Kind 2: the place picker marks the tapped point on its [map] and looks it up. */
class MapClickHandler(val kind: Int, val target: Any?, val map: GoogleMap) : GoogleMap.OnMapClickListener {
    override fun onMapClick(latLng: LatLng) {
        when (kind) {
            2 -> (target as LocationPickerFragment).placeMarker(map, latLng)
        }
    }
}
