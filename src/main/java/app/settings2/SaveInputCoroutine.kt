/*
 * Saves the dialog's text and place inputs, skipping any that is empty, then finishes the save on
 * the main thread.
 */
package app.settings2

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.data.SaveUserLocation
import app.data.SaveUserText

class SaveInputCoroutine(
    val textInput: Ref.ObjectRef<String>,
    val dialog: EditWeatherDialog,
    val placeInput: Ref.ObjectRef<String>
) : suspend (CoroutineScope) -> Unit {

    /**
     * Both inputs are read through Ref holders when the coroutine runs, so values the caller
     * assigns after construction are the ones saved.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (textInput.element.length > 0) {
            withContext(Dispatchers.IO) {
                SaveUserText(dialog.userTextRepository, textInput.element)()
            }
        }
        if (placeInput.element.length > 0) {
            // SaveUserLocation writes the place on IO.
            SaveUserLocation(dialog.userPlaceRepository, placeInput.element)()
        }
        // FinishSaveCoroutine runs inside withContext, so it starts only after both saves and
        // invoke returns only once it completes.
        withContext(Dispatchers.Main) { FinishSaveCoroutine(dialog)(this) }
    }
}
