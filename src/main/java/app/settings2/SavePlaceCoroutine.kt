package app.settings2

import androidx.lifecycle.lifecycleScope
import app.support.ValueHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import location.Place

class SavePlaceCoroutine(
    val dialog: EditWeatherDialog,
    val holder: ValueHolder
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // holder.value must be a Place; anything else fails this cast.
        dialog.userPlaceRepository.savePlace((holder.value as Place).name)
        // Suggestions are reloaded after the save, so they can include the new place.
        val loadPlaceJob = dialog.loadPlaceSuggestions("default")
        dialog.lifecycleScope.launch(
            Dispatchers.Main,
            block = ShowPlaceSuggestionsCoroutine(dialog, loadPlaceJob, holder)
        )
    }
}
