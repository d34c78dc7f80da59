package app.callbacks2

// Moved aside from MapReadyCallback.kt so that the post map (mode 1) builds: mode 0 serves the location picker
// (LocationPickerFragment, app.maps.MapClickHandler), which doesn't build yet; it goes back in place once it does.
// This file stays out of the build (build/left-out.txt).

import android.os.Bundle
import app.maps.MapClickHandler

            0 -> {
                //Setup the googleMaps instance
                googleMap.uiSettings.setMapToolbarEnabled(false)

                val locationPicker = target as LocationPickerFragment
                googleMap.setOnMapClickListener(MapClickHandler(2, locationPicker, googleMap))

                //Load the saved location.
                val latLng = (data as Bundle?)?.getParcelable<LatLng>("latLng")

                if (latLng != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13f))
                    locationPicker.placeMarker(googleMap, latLng)
                } else {
                    val startingLocation = locationPicker.arguments
                        ?.getParcelable<LatLng>("startingLocation") ?: return

                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startingLocation, 13f))
                }
            }
