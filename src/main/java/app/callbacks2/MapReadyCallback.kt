/*
 * Sets up a GoogleMap once it is ready, in one of two modes given at construction. Mode 0 prepares
 * a location picker: it turns off the map toolbar and routes taps to MapClickHandler. It then
 * centres the camera on a saved point from the data Bundle, falling back to the picker's
 * startingLocation argument. Any other mode treats data as a PostLocationMap: it stores the map on
 * it, turns off taps, centres on the post's coordinates and reveals the MapView passed as target.
 */
package app.callbacks2

import android.os.Bundle
import android.view.View
import app.maps.MapClickHandler
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import app.social.feed.PostLocationMap

class MapReadyCallback(mode: Int, data: Any?, target: Any?) : OnMapReadyCallback {
    /**
     * 0 selects picker setup; every other value selects the post map branch, which casts data and
     * target differently.
     */
    val mode: Int
    val data: Any?
    val target: Any?

    init {
        this.mode = mode
        this.data = data
        this.target = target
    }

    override fun onMapReady(googleMap: GoogleMap) {
        when(mode) {
            0 -> {
                //Setup the googleMaps instance
                googleMap.uiSettings.setMapToolbarEnabled(false)

                val locationPicker = target as LocationPickerFragment
                googleMap.setOnMapClickListener(MapClickHandler(2, locationPicker, googleMap))

                //Load the saved location.
                val latLng = (data as Bundle?)?.getParcelable<LatLng>("latLng")

                if (latLng != null) {
                    // Zoom 13 is used for both the saved location and the starting location.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13f))
                    // Only a saved location gets a marker; the starting location just moves the
                    // camera.
                    locationPicker.placeMarker(googleMap, latLng)
                } else {
                    // With neither location available, the return leaves the camera at its default
                    // position.
                    val startingLocation = locationPicker.arguments
                        ?.getParcelable<LatLng>("startingLocation") ?: return

                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startingLocation, 13f))
                }
            }
            else -> {
                val postMap = data as PostLocationMap
                postMap.map = googleMap
                googleMap.setOnMapClickListener(null)
                // Both coordinates must be non-zero, so latitude 0.0 with longitude 10.0 leaves
                // the camera unmoved; newLatLng keeps the current zoom.
                if (postMap.latitude != 0.0 && postMap.longitude != 0.0) {
                    googleMap.moveCamera(
                        CameraUpdateFactory.newLatLng(
                            LatLng(
                                postMap.latitude,
                                postMap.longitude
                            )
                        )
                    )
                }
                (target as MapView).setVisibility(View.VISIBLE)
            }
        }
    }
}
