package ee

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.view.View
import android.widget.Button
import java.util.Calendar

/**
 * The date dialog's date (kind 1) and time (kind 0) buttons: each opens the platform picker at the dialog's
 * selected date; a pick changes that date and the button's text.
 */
class DateTimeClickListener(val dialog: DateTimeEditDialog, val button: Button, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val calendar = Calendar.getInstance().apply { timeInMillis = dialog.selectedDate }
        if (kind == 1) {
            DatePickerDialog(view.context, { _, year, month, day ->
                calendar.set(year, month, day)
                dialog.selectedDate = calendar.timeInMillis
                button.text = dialog.formatDate(year, month, day)
            }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]).show()
        } else {
            TimePickerDialog(view.context, { _, hour, minute ->
                calendar[Calendar.HOUR_OF_DAY] = hour
                calendar[Calendar.MINUTE] = minute
                dialog.selectedDate = calendar.timeInMillis
                button.text = dialog.formatTime(hour, minute)
            }, calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], true).show()
        }
    }
}
