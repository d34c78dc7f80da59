/*
 * Shows a NumberPicker inside an AlertDialog and reports the picked number through the
 * CallbackDialogFragment result fields when OK is pressed; cancel leaves them unchanged.
 */
package ee

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog

/**
 * Picks a temperature from minValue..maxValue (initialValue ± range), starting at selectedIndex. OK hands the
 * picked value back under "progress".
 */
class TemperaturePickerDialog : CallbackDialogFragment() {
    var initialValue = 0
    var range = 0
    var minValue = 0
    var maxValue = 0
    var selectedValue = 0
    var selectedIndex = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val picker = NumberPicker(requireContext())
        picker.minValue = 0
        // The picker works on indices 0..maxValue-minValue and shows the matching numbers as
        // labels: with minValue -10 and maxValue 40, index 15 shows 5.
        picker.maxValue = maxValue - minValue
        picker.displayedValues = (minValue..maxValue).map { it.toString() }.toTypedArray()
        // An out-of-range selectedIndex is clamped to the first or last index.
        picker.value = selectedIndex.coerceIn(0, maxValue - minValue)
        return AlertDialog.Builder(requireContext())
            .setView(picker)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                resultCode = Activity.RESULT_OK
                resultData = Bundle().apply { putInt("progress", minValue + picker.value) }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
