package mobi.cylerix.photoweather.presentation.ui.controller

// Moved aside from WeatherWarsWatermark.kt: the place picker that the weather-wars skins' "Tap to add next
// location" opens (WatermarkClickListener kinds 3-10). It waits on app.callbacks2.LocationPickerFragment, which is
// not built. This file stays out of the build (build/left-out.txt); the member goes back into the class once the
// picker builds.

import analytics.api.AnalyticsRegistry
import android.os.Bundle
import base.TabSelectedListener
import com.google.android.gms.maps.model.LatLng
import mobi.cylerix.photoweather.R
import app.callbacks2.LocationPickerFragment

    fun showPlacePicker(activity: TabSelectedListener) {
        // With no last known location the picker opens without an origin.
        val lastLocation = locationManager.getLastLocation()
        val origin: LatLng? = lastLocation?.let { location ->
            LatLng(location.latitude, location.longitude)
        }
        val dialogFile = LocationPickerFragment.newInstance(R.id.place_picker, origin)

        // The class name is used as the fragment tag, so the picker can be found by that tag.
        dialogFile.show(activity.supportFragmentManager,
                LocationPickerFragment::class.java.name);

        (renderer as AnalyticsRegistry).getAnalytics("firebase")?.let { logger ->
            logger.accept(Bundle(), "place_picker_request")
            logger.accept(Bundle(), "place_picker_select_second_place_for_weather_wars")
        }
    }
