/*
 * Builds the dialog's text history: recent texts are read on the IO dispatcher, and the dialog's
 * "text" argument is put in front when it is new. The list and that text then go to
 * ShowTextHistoryCoroutine, launched on Main in the dialog's lifecycle scope.
 */
package app.settings2

import androidx.lifecycle.lifecycleScope
import databinding.TemperatureInput
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import entities.UserTextEntity
import app.data.LoadRecentTexts

class LoadTextHistoryCoroutine(
    val dialog: EditWeatherDialog,
    val temperatureInput: TemperatureInput
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val newList = withContext(Dispatchers.IO) {
            LoadRecentTexts(dialog.userTextRepository)()
        }.toMutableList()
        val saveText = dialog.argumentData?.getString("text")
        if (saveText != null) {
            // The text passed in is put first unless it is already in the history
            val historyTexts = newList.map {
                it.name
            }
            // Matching is exact string equality on name: history [a, b] with text c becomes [c, a,
            // b], while text a leaves it unchanged; a missing bundle or key skips this step.
            if (!historyTexts.contains(saveText)) {
                val insert = UserTextEntity(saveText, Date())
                newList.add(0, insert)
            }
        }
        dialog.lifecycleScope.launch(
            Dispatchers.Main,
            block = ShowTextHistoryCoroutine(dialog, newList, temperatureInput, saveText)
        )
    }
}
