// EditWeatherDialog.requestLocation's place picker, moved aside: app/callbacks2/LocationPickerFragment does not
// build yet. This file stays out of the build (build/left-out.txt); it goes back in place once the picker builds.
package app.settings2

/*
        LocationPickerFragment
            .newInstance(requestCode, currentLatLng)
            .show(parentFragmentManager, LocationPickerFragment::class.java.name)
*/
