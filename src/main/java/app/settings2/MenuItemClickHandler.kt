/*
 * Turns a tap on the toolbar's save item into the editor's result and starts SaveInputCoroutine.
 * Each section is read only while its view is VISIBLE, and all values go into one Bundle. The
 * dialog gets that Bundle with RESULT_OK before the coroutine is launched.
 */
package app.settings2

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import mobi.cylerix.photoweather.R

/**
 * The text editor's save: the values of the shown sections go back under their argument names
 * ("temperature", "weather", "location", "position", "secondary_position", "text", "emoji_text");
 * the typed place and text are stored for later suggestions, then the dialog closes.
 */
class MenuItemClickHandler(val dialog: EditWeatherDialog, val kind: Int) : Toolbar.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Other items return false so the toolbar can handle them.
        if (item.itemId != R.id.saveItem) return false
        // Without a binding nothing is saved, and the tap counts as unhandled.
        val ui = dialog.binding ?: return false
        val data = Bundle()
        if (ui.temperatureView.visibility == View.VISIBLE) {
            // Input that is not a whole number, such as "" or "-", leaves the key out instead of
            // writing 0.
            ui.temperatureInput.text.toString().toIntOrNull()?.let { data.putInt("temperature", it) }
        }
        if (ui.weatherView.visibility == View.VISIBLE) {
            // With no selection, a null string goes under "weather".
            data.putString("weather", (ui.weatherSpinner.selectedItem as WeatherOption?)?.weather)
        }
        if (ui.locationView.visibility == View.VISIBLE) {
            data.putString("location", ui.locationInput.text.toString())
            // "position" is written only when a point has been picked.
            dialog.pickedLatLng?.let { data.putParcelable("position", it) }
        }
        if (ui.secondaryLocationView.visibility == View.VISIBLE) {
            dialog.secondaryLatLng?.let { data.putParcelable("secondary_position", it) }
        }
        if (ui.textView.visibility == View.VISIBLE) data.putString("text", ui.textInput.text.toString())
        if (ui.emojiView.visibility == View.VISIBLE) data.putString("emoji_text", ui.emojiInput.text.toString())
        dialog.resultCode = Activity.RESULT_OK
        dialog.resultData = data

        // Both keys fall back to "" when their section is hidden and the key is absent, so the
        // coroutine never gets null.
        val text = Ref.ObjectRef<String>().apply { element = data.getString("text", "") }
        val place = Ref.ObjectRef<String>().apply { element = data.getString("location", "") }
        // lifecycleScope cancels this job when the dialog's lifecycle is destroyed.
        dialog.lifecycleScope.launch(block = SaveInputCoroutine(text, dialog, place))
        return true
    }
}
