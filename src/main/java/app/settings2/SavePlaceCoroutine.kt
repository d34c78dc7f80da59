/*
 * Stores the chosen place's name, saving a null name as an empty string, then reloads the
 * "default" suggestions. ShowPlaceSuggestionsCoroutine is then launched on Main in the dialog's
 * lifecycle scope with that result and the place.
 */
package app.settings2

import androidx.lifecycle.lifecycleScope
import app.data.SaveUserLocation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import location.Place

class SavePlaceCoroutine(
    val dialog: EditWeatherDialog,
    val place: Place
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        SaveUserLocation(dialog.userPlaceRepository, place.name.orEmpty())()
        val loadPlaceJob = dialog.loadPlaceSuggestions("default")
        dialog.lifecycleScope.launch(
            Dispatchers.Main,
            block = ShowPlaceSuggestionsCoroutine(dialog, loadPlaceJob, place)
        )
    }
}
