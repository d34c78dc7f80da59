/*
 * Coroutine body that fetches the dialog's "default" and then its "secondary" place suggestions.
 * It hands both lists to UpdateUiCoroutine, with the two flags and the temperature input passed
 * through untouched.
 */
package app.settings2

import androidx.lifecycle.lifecycleScope
import databinding.TemperatureInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoadListsCoroutine(
    val dialog: EditWeatherDialog,
    val defaultFlag: Boolean,
    val temperatureInput: TemperatureInput,
    val secondaryFlag: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The lists are loaded one after the other on the caller's (main) dispatcher.
        val defaultList = dialog.loadPlaceSuggestions("default")
        val secondaryList = dialog.loadPlaceSuggestions("secondary")
        // The UI update is launched as a separate job in the dialog's lifecycle scope, so it is
        // cancelled with that lifecycle and invoke returns without waiting for it.
        dialog.lifecycleScope.launch(
            Dispatchers.Main,
            block = UpdateUiCoroutine(
                dialog, defaultList, defaultFlag, temperatureInput, secondaryFlag, secondaryList
            )
        )
    }
}
