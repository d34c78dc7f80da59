/*
 * Handles a tap on a place-name suggestion in a location picker's AutoCompleteTextView. The tapped
 * text is looked up in the name-to-Address map supplied at construction. On a match, the result is
 * published on the picker through its resultCode and resultData fields and as a fragment result,
 * and the picker is dismissed. Text with no matching address clears the input hint instead.
 */
package app.callbacks2

import android.app.Activity
import android.location.Address
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.fragment.app.setFragmentResult
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputLayout
import java.util.HashMap

class PlaceSuggestionClickListener(
    hideFooter: Boolean,
    addressesByName: HashMap<String, Address>,
    target: LocationPickerFragment,
    location: LatLng,
    view: AutoCompleteTextView
) : AdapterView.OnItemClickListener {
    val hideFooter: Boolean
    /**
     * Keys are the exact suggestion strings shown in the adapter, since lookup uses the tapped
     * text as it is.
     */
    val addressesByName: HashMap<String, Address>
    val target: LocationPickerFragment
    val location: LatLng

    init {
        this.hideFooter = hideFooter
        this.addressesByName = addressesByName
        this.target = target
        this.location = location
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val locationPicker = target
        // The row after the last suggestion starts a new search around the location
        // The footer row's new search around the location waits in PlaceSuggestionClickListenerParts.kt.
        if (position >= 0) {
            // parent must be non-null here; an item that is not a String becomes null and takes
            // the no-address path.
            val selectedString = parent!!.adapter.getItem(position) as? String

            val selectedAddress: Address? = selectedString?.let { addressesByName[it] }
            if (selectedAddress != null) {
                Bundle().apply {
                    // The coordinates come from the picker's selectedLatLng, not from the Address,
                    // so they reflect the picker's current selection.
                    putParcelable("latLng", locationPicker.selectedLatLng)
                    putString("name", selectedString)
                    putParcelable("address", selectedAddress)
                    locationPicker.resultCode = Activity.RESULT_OK // Indicate success
                    locationPicker.resultData = this
                }.let {
                    // The receiving fragment must listen on PlacePickerRequestKey to get this
                    // bundle.
                    locationPicker.setFragmentResult("PlacePickerRequestKey", it)
                }
                locationPicker.dismiss()
            } else {
                // Casts inputLayout to TextInputLayout; nothing happens when the binding is null.
                locationPicker.binding?.let { (it.inputLayout as TextInputLayout).hint = null }
            }
        }
    }
}
