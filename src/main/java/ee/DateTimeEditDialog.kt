/*
 * Dialog for editing a media item's date, time and location. onCreateDialog restores the date,
 * location text and MediaItem from saved state or arguments. It builds a non-cancelable
 * AlertDialog with date and time buttons, and fills the location field's suggestions in a
 * coroutine from recent locations and cached address components. A dialog result with request code
 * 4862 and RESULT_OK writes new coordinates into the MediaItem, sets locationChanged and shows the
 * address. newInstance supplies the arguments, and onSaveInstanceState keeps the state across
 * recreation.
 */
package ee

import location.Place
import app.ui.fragments.ClickHandler
import geocoding.AddressComponent
import app.callbacks2.ActionDialogClickListener
import app.data.LoadRecentLocations
import app.retrofit.MultiCallbackAdapter
import app.settings2.LocationItem
import android.app.Activity
import android.app.Dialog
import android.location.Address
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.model.LatLng
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import app.location.LocationTracker
import app.media.store.MediaItem

// Диалог редактирования даты и времени
class DateTimeEditDialog : DateTimeEditDialogBase(), ActivityResultListener {

    @Inject
    lateinit var locationTracker: LocationTracker

    /**
     * Handed to LoadRecentLocations on the IO dispatcher. The recent locations it yields head the
     * suggestion list.
     */
    @Inject
    lateinit var userLocationRepository: MultiCallbackAdapter

    /**
     * Scoped to the activity. Its "default" live data supplies the address components used as
     * suggestions.
     */
    private val viewModel: DataViewModel by activityViewModels()

    /**
     * Epoch milliseconds. onCreateDialog overwrites the construction-time default.
     */
    var selectedDate: Long = System.currentTimeMillis()
    private var selectedLocation: String = ""
    var metadata: MediaItem? = null
    /**
     * Set to true only when a result carries a latLng and metadata exists.
     */
    var locationChanged = false

    private var addressAdapter: ArrayAdapter<LocationItem>? = null

    var locationView: AutoCompleteTextView? = null

    override fun onDialogResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Результат выбора места
        if (requestCode == 4862 && resultCode == Activity.RESULT_OK) {
            data?.let {
                val name = it.getString("name")
                val address = it.getParcelable<Address>("address")
                // A missing address or address line gives an empty string, so the field is then
                // cleared.
                val addressLine = address?.getAddressLine(0) ?: ""
                val place = Place(name, addressLine)
                // Coordinates change only when both metadata and latLng are present. Otherwise
                // only the text is updated.
                metadata?.let { meta ->
                    (data.getParcelable<LatLng>("latLng"))?.let { latLng ->
                        meta.latitude = latLng.latitude
                        meta.longitude = latLng.longitude
                        locationChanged = true
                    }
                }
                lifecycleScope.launch {
                    locationView?.setText(place.address)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Saved state comes first so an edited date survives recreation. If arguments exist but
        // lack selectedDate, getLong yields 0, the epoch.
        selectedDate = if (savedInstanceState != null) {
            savedInstanceState.getLong("selectedDate")
        } else {
            arguments?.getLong("selectedDate") ?: System.currentTimeMillis()
        }
        selectedLocation = savedInstanceState?.getString("selectedLocation") ?: ""
        metadata = savedInstanceState?.getParcelable<MediaItem>("metadata")
            ?: arguments?.getParcelable<MediaItem>("metadata")
        // Uses the default time zone, so the buttons show selectedDate in local date and time.
        val calendar = Calendar.getInstance()

        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.date_time_edit_dialog, null, false)
        // Создаем диалог
        val dialogBuilder = AlertDialog.Builder(requireContext()).setView(dialogView)
        // Back presses and outside touches do not close the dialog; only its buttons do.
        dialogBuilder.setCancelable(false)

        locationView = dialogView.findViewById(R.id.locations)
        // Starts empty. The coroutine below fills it and attaches it, so no suggestions appear
        // until loading ends.
        addressAdapter = ArrayAdapter(requireContext(), R.layout.emoji_row)

        // Загружаем подсказки местоположений
        lifecycleScope.launch {
            val suggestions = loadSuggestions()
            addressAdapter?.addAll(suggestions)
            locationView?.setAdapter(addressAdapter)
        }

        dialogView.findViewById<AppCompatButton>(R.id.cancelLocationButton)?.setOnClickListener(ClickHandler(this, 27))
        // Установим обработчики на кнопки выбора даты и времени
        calendar.timeInMillis = selectedDate
        // Выбор даты
        val dateButton: AppCompatButton = dialogView.findViewById(R.id.dateButton)
        // Calendar.MONTH is zero-based; formatDate adds one.
        dateButton.text = formatDate(
            calendar[Calendar.YEAR], calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        )
        dateButton.setOnClickListener(DateTimeClickListener(this, dateButton, 1))
        // Выбор времени
        val timeButton: AppCompatButton = dialogView.findViewById(R.id.timeButton)
        timeButton.text = formatTime(calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE])
        timeButton.setOnClickListener(DateTimeClickListener(this, timeButton, 0))

        // One listener handles both the positive and the negative button.
        val buttonListener = ActionDialogClickListener(this, 9)
        dialogBuilder.setPositiveButton(android.R.string.ok, buttonListener)
        dialogBuilder.setNegativeButton(android.R.string.cancel, buttonListener)

        return dialogBuilder.create()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong("selectedDate", selectedDate)
        outState.putString("selectedLocation", selectedLocation)
        outState.putParcelable("metadata", metadata)
        super.onSaveInstanceState(outState)
    }

    private suspend fun loadSuggestions(): ArrayList<LocationItem> {
        // A null live-data value becomes an empty list. The cast to a list of AddressComponent is
        // unchecked.
        val addressComponents = viewModel.getCurrentWeatherLiveData("default").value as List<AddressComponent>? ?: emptyList()
        val limitedTypes = listOf("thoroughfare", "locality", "countryName", "adminArea", "subLocality", "subAdminArea")
        // Удаление дублиющихся адресных компонент
        val limitedAddressComponents = addressComponents.filter { limitedTypes.contains(it.type) }
        // Only the six listed types are kept, and distinctBy keeps the first component for each
        // name.
        val filteredResults = limitedAddressComponents.distinctBy { it.name }
        val uniqueCities = ArrayList<LocationItem>()
        // Recent locations are read off the main thread and placed before the address components.
        val userLocations = withContext(Dispatchers.IO) { LoadRecentLocations(userLocationRepository)() }
        for (userLocation in userLocations) {
            uniqueCities.add(LocationItem(userLocation.name))
        }
        if (filteredResults.isNotEmpty()) {
            for (comp in filteredResults) {
                val newItem = LocationItem(comp.name)
                // Wraps the component's coordinates in a Location with provider "mock".
                val loc = Location("mock")
                loc.latitude = comp.latitude
                loc.longitude = comp.longitude
                newItem.location = loc
                // Duplicate detection depends on LocationItem's equality, so whether a component
                // matching a recent location's name is skipped rests on that class.
                if (!uniqueCities.contains(newItem)) {
                    uniqueCities.add(newItem)
                }
            }
        }
        return uniqueCities
    }

    fun formatDate(year: Int, month: Int, day: Int): String {
        // For example, month 0 and day 5 print as "01" and "05".
        return String.format(Locale.getDefault(), "%d-%02d-%02d", year, month + 1, day)
    }

    fun formatTime(hour: Int, minute: Int): String {
        // Hour is 0 to 23 from HOUR_OF_DAY, so hour 9 and minute 5 give "09:05".
        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute)
    }

    companion object {
        /**
         * Puts request_code 123, the date as epoch milliseconds and the MediaItem into the
         * arguments that onCreateDialog reads.
         */
        fun newInstance(initialDate: Date, metadata: MediaItem): DateTimeEditDialog {
            val args = Bundle()
            args.putInt("request_code", 123)
            args.putLong("selectedDate", initialDate.time)
            args.putParcelable("metadata", metadata)
            return DateTimeEditDialog().apply {
                arguments = args
            }
        }
    }
}
