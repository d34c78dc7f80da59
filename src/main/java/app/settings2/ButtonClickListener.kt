/*
 * Handles the edit-weather dialog's buttons, with the action value fixed at construction deciding
 * what a click does. Action 0 opens a temperature picker centered on the dialog's stored
 * temperature. Actions 1 and 2 ask the dialog for a location with different request codes, and any
 * other value dismisses the dialog.
 */
package app.settings2

import android.os.Bundle
import android.view.View
import ee.TemperaturePickerDialog

class ButtonClickListener(
    val dialog: EditWeatherDialog,
    val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val picker = TemperaturePickerDialog()
                val bundle = Bundle()
                bundle.putInt("request_code", 8367)
                picker.setArguments(bundle)
                val dialogArgs = dialog.argumentData
                val temperature = if (dialogArgs != null) dialogArgs.getInt("temperature") else 0
                // The picker offers values within 8 degrees of the stored temperature
                picker.initialValue = temperature
                picker.range = 8
                picker.minValue = temperature - 8
                picker.maxValue = temperature + 8
                val binding = dialog.binding
                // The input text must parse as an integer or parseInt throws
                // NumberFormatException. Example: stored 20 gives 12..28, and input 23 gives
                // selectedIndex 23 - 12 = 11.
                picker.selectedValue = Integer.parseInt(binding?.temperatureInput?.text.toString())
                picker.selectedIndex = picker.selectedValue - picker.minValue
                picker.show(dialog.getParentFragmentManager(), "pick_temperature_dialog")
            }
            1 -> dialog.requestLocation(view.getContext(), 4862)
            2 -> dialog.requestLocation(view.getContext(), 2684)
            else -> dialog.dismiss()
        }
    }
}
