package app.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import mobi.cylerix.photoweather.R

/** Tells what the home-screen widget shows; opened from the widget settings' second tab. */
class WidgetHelpDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(R.string.widget_help_title)
        .setMessage(R.string.widget_help_message)
        .setPositiveButton(android.R.string.ok, null)
        .create()

    companion object {
        @JvmStatic
        fun newInstance() = WidgetHelpDialog()
    }
}
