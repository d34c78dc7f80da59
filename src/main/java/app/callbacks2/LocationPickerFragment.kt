/*
 * Shows a map with a search field in a dialog fragment so that a location can be picked.
 * onCreateView finds the required child views, wraps them in a CallbackRegistry and starts loading
 * the map with a MapReadyCallback that gets the saved state. Each lifecycle override passes its
 * event on to the MapView while the binding exists. placeMarker marks a point, keeps it in
 * selectedLatLng (saved under "latLng") and either reports that no Geocoder is present or starts a
 * GeocoderCoroutine on the IO dispatcher. indexAddresses and showSuggestions turn an address list
 * into name-keyed suggestions for the search field.
 */
package app.callbacks2

import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.lifecycleScope
import bindings.CallbackRegistry
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mobi.cylerix.photoweather.R
import places.LocationPresenter
import java.util.regex.Pattern
import app.premium.GeocoderWrapper
import com.google.android.material.snackbar.Snackbar
import androidx.viewbinding.ViewBindings

class LocationPickerFragment : HiltBaseDialogFragment() {
    companion object

    /**
     * Null before onCreateView succeeds and again after onDestroyView, so every use goes through a
     * safe call.
     */
    var binding: CallbackRegistry? = null
    /**
     * The last marked point, set only by placeMarker and written to the saved state bundle.
     */
    var selectedLatLng: LatLng? = null
    @JvmField var locationPresenter: LocationPresenter? = null
    @JvmField var geocoderWrapper: GeocoderWrapper? = null
    val emptyPattern: Pattern = Pattern.compile("")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
    : View {
        val view = inflater.inflate(R.layout.fragment_location, container,false)
        // Bind the required child views; the first missing one is reported by its resource name
        var missingId = R.id.guideline_left
        // missingId is moved on before each lookup, so when a lookup fails it still holds that
        // view's ID; for example, if map_view is absent, the nesting falls through to the throw
        // with missingId equal to map_view.
        if (ViewBindings.findChildViewById<Guideline>(view, R.id.guideline_left) != null) {
            missingId = R.id.guideline_right
            if (ViewBindings.findChildViewById<Guideline>(view, R.id.guideline_right) != null) {
                missingId = R.id.map_view
                val mapView = ViewBindings.findChildViewById<MapView>(view, R.id.map_view)
                if (mapView != null) {
                    missingId = R.id.search_input
                    val autoCompleteView = ViewBindings.findChildViewById<AutoCompleteTextView>(view, R.id.search_input)
                    if (autoCompleteView != null) {
                        missingId = R.id.search_input_layout
                        val inputLayout = ViewBindings.findChildViewById<TextInputLayout>(view, R.id.search_input_layout)
                        if (inputLayout != null) {
                            val root = view as ConstraintLayout
                            binding = CallbackRegistry(root, mapView, autoCompleteView, inputLayout, 5)
                            resultCode = 0
                            inputLayout.endIconDrawable = null
                            // The saved bundle goes to the MapView's onCreate before the map is
                            // requested, and the later overrides keep passing lifecycle events to
                            // the MapView.
                            mapView.onCreate(savedInstanceState)
                            mapView.getMapAsync(MapReadyCallback(0, savedInstanceState, this))
                            return root
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The key is written only after a point has been marked, so a restored bundle may not
        // contain "latLng".
        selectedLatLng?.let { outState.putParcelable("latLng", it) }
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        (binding?.mapView as MapView?)?.onResume()
    }

    override fun onStart() {
        super.onStart()
        (binding?.mapView as MapView?)?.onStart()
    }

    override fun onPause() {
        (binding?.mapView as MapView?)?.onPause()
        super.onPause()
    }

    override fun onStop() {
        (binding?.mapView as MapView?)?.onStop()
        super.onStop()
    }

    override fun onLowMemory() {
        (binding?.mapView as MapView?)?.onLowMemory()
        super.onLowMemory()
    }

    override fun onDestroyView() {
        (binding?.mapView as MapView?)?.onDestroy()
        binding = null
        super.onDestroyView()
    }

    override fun isLightTheme(): Boolean = false

    fun placeMarker(map: GoogleMap, latLng: LatLng) {
        (binding?.inputLayout as TextInputLayout?)?.hint = getString(R.string.loading)
        (binding?.autoCompleteView as AutoCompleteTextView?)?.isEnabled = false
        // Clearing first leaves only the new marker on the map.
        map.clear()
        map.addMarker(MarkerOptions().position(latLng))
        selectedLatLng = latLng
        // With no Geocoder present, no lookup starts and the input stays disabled. Otherwise a
        // GeocoderCoroutine runs in lifecycleScope on Dispatchers.IO, which ties it to the
        // fragment's lifecycle.
        if (!Geocoder.isPresent()) {
            binding?.let {
                val mapView: View = it.mapView as MapView
                Snackbar.make(mapView, mapView.resources.getText(R.string.not_found), Snackbar.LENGTH_LONG).show()
            }
            (binding?.inputLayout as TextInputLayout?)?.hint = getString(R.string.sorgu_limiti_asilmis)
        } else lifecycleScope.launch(Dispatchers.IO, block = GeocoderCoroutine(this, latLng))
    }
    /**
     * Keys each non-blank name field of each address to that address, and later addresses
     * overwrite earlier ones. For example, two addresses whose countryName is "France" leave only
     * the second under "France". An empty list gives an empty map.
     */
    fun indexAddresses(list: List<Address>): HashMap<String, Address> = HashMap<String, Address>().apply {
        list.forEach { address ->
            arrayOf(address.featureName,
                address.thoroughfare,
                address.locality,
                address.subAdminArea,
                address.adminArea,
                address.countryName
            ).forEach { name ->
                if (!name.isNullOrBlank() && !emptyPattern.matcher(name).matches()) put(name, address)
            }
        }
    }

    /**
     * The entries come from the map's keys in HashMap order, not in the order of the original
     * list. With 3 keys and hideFooter false, the dropdown has 4 entries and the custom_location
     * text is the last one. The new click listener gets hideFooter, the map, latLng and the field
     * itself.
     */
    fun showSuggestions(latLng: LatLng, map: HashMap<String, Address>, hideFooter: Boolean) {
        (binding?.inputLayout as TextInputLayout?)?.hint = getString(R.string.search_here)
        (binding?.autoCompleteView as AutoCompleteTextView?)?.run {
            onItemClickListener = null
            val names = map.keys.toMutableList()
            if (!hideFooter) names.add(getString(R.string.custom_location))
            setAdapter(ArrayAdapter(context, R.layout.item_location, names.toTypedArray()))
            isEnabled = true
            onItemClickListener = PlaceSuggestionClickListener(
                hideFooter, map, this@LocationPickerFragment, latLng, this
            )
        }
    }
}
