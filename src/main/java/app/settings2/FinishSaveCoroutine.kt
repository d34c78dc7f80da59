package app.settings2

import kotlinx.coroutines.CoroutineScope

/** Closes the text editor once its entries are saved; closing hands its result to the host. */
class FinishSaveCoroutine(val dialog: EditWeatherDialog) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        dialog.dismiss()
    }
}
