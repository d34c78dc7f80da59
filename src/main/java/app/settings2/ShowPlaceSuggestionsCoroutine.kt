package app.settings2

import android.widget.ArrayAdapter
import kotlinx.coroutines.CoroutineScope
import location.Place
import mobi.cylerix.photoweather.R

/** After a picked place is saved: the place list again, with the picked place in the location field. */
class ShowPlaceSuggestionsCoroutine(
    val dialog: EditWeatherDialog,
    val items: ArrayList<LocationItem>,
    val place: Place
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val field = dialog.binding?.locationInput ?: return
        field.setAdapter(ArrayAdapter(dialog.requireContext(), R.layout.emoji_row, items))
        field.setText(place.name)
    }
}
