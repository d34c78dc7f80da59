// Moved aside from PlaceSuggestionClickListener.onItemClick: the footer row ("Custom location") starts a new search
// around the location through placesRepository.findAddress and AddressSearchCallback, which are not in the first
// commit (the custom reverse geocoder, geo.GeocoderClient, is not written). This file stays out of the build
// (build/left-out.txt); the branch goes back in place once they build.
package app.callbacks2

        if (!hideFooter && position == addressesByName.size) {
            locationPicker.binding?.let {
                (it.inputLayout as TextInputLayout).hint = locationPicker.getString(2131952327)
            }
            locationPicker.binding?.let {
                val editText = it.mainView as AutoCompleteTextView
                editText.setText(null)
                editText.setAdapter(null as ArrayAdapter<String>?)
            }
            val callback = AddressSearchCallback(locationPicker, addressesByName, location, 0)
            locationPicker.placesRepository.findAddress(location.latitude, location.longitude, callback)
        } else
