/*
 * Runs as a coroutine block on the binding it was given. Each flag decides on its own whether that
 * field is set up, so either field, both or neither may be filled.
 */
package app.settings2

import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import databinding.TemperatureInput
import kotlinx.coroutines.CoroutineScope
import mobi.cylerix.photoweather.R

/** Fills the shown location fields with their suggestions; the first field starts with the overlay's place. */
class UpdateUiCoroutine(
    val dialog: EditWeatherDialog,
    val defaultList: ArrayList<LocationItem>,
    val defaultFlag: Boolean,
    val temperatureInput: TemperatureInput,
    val secondaryFlag: Boolean,
    val secondaryList: ArrayList<LocationItem>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (defaultFlag) {
            show(temperatureInput.locationInput, defaultList)
            // Without argument data or a "location" key, this writes null and the field is left
            // empty.
            temperatureInput.locationInput.setText(dialog.argumentData?.getString("location"))
        }
        // The secondary field gets suggestions but no starting text.
        if (secondaryFlag) show(temperatureInput.secondaryLocationInput, secondaryList)
    }

    private fun show(field: AutoCompleteTextView, items: ArrayList<LocationItem>) {
        field.setAdapter(ArrayAdapter(dialog.requireContext(), R.layout.emoji_row, items))
        // Suggestions appear after one typed character instead of the default two.
        field.threshold = 1
        dialog.setupFocusListeners(field)
    }
}
