/*
 * Runs as a coroutine block and ignores its scope. It works on the binding it was given, not on
 * dialog.binding.
 */
package app.settings2

import android.widget.ArrayAdapter
import databinding.TemperatureInput
import entities.UserTextEntity
import kotlinx.coroutines.CoroutineScope
import mobi.cylerix.photoweather.R

/** The text field with the overlay's text and the texts entered before as suggestions. */
class ShowTextHistoryCoroutine(
    val dialog: EditWeatherDialog,
    val items: List<UserTextEntity>,
    val temperatureInput: TemperatureInput,
    val text: String?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val field = temperatureInput.textInput
        // Only each entity's name is shown as a suggestion.
        field.setAdapter(ArrayAdapter(dialog.requireContext(), R.layout.emoji_row, items.map { it.name }))
        dialog.setupFocusListeners(field)
        // A null text leaves the field empty.
        field.setText(text)
    }
}
