/*
 * Reacts to a list-dialog choice by comparing the adapter item at the clicked position with two
 * option labels. The edit label builds a ColorPickerDialog from the view's current text color and
 * text and shows it through the controller's activity. The remove label hands the view to
 * WidgetController for removal, and any other label does nothing.
 */
package app.hilt.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import ee.ColorPickerDialog
import mobi.cylerix.photoweather.R

/**
 * Handles the option picked for a sticker: the edit option opens a color input dialog,
 * the remove option deletes the sticker view.
 */
class InputOptionClickListener(
    private val adapter: ArrayAdapter<String>,
    private val editStickerOption: String,
    private val id: Int,
    private val view: View,
    private val manager: WidgetController,
    private val removeStickerOption: String,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val stickerOption = adapter.getItem(which)
        when {
            stickerOption == editStickerOption -> {
                // The cast assumes the sticker view is a TextView; any other view type throws
                // ClassCastException.
                val editColor = (view as TextView).currentTextColor
                val editText = view
                val dialog = ColorPickerDialog().apply {
                    val args = Bundle().apply {
                        // The Bundle passes the request code, this listener's id and the current
                        // color to the dialog as its arguments.
                        putInt("request_code", R.id.request_color_picker)
                        putInt("id", this@InputOptionClickListener.id)
                        putInt("editColor", editColor)
                    }
                    arguments = args
                    title = manager.activity.getString(R.string.change_color2)
                    message = editText.text
                }
                // The dialog is shown on the activity's support fragment manager under the tag
                // "InputDialogFragment".
                dialog.show(manager.activity.supportFragmentManager, "InputDialogFragment")
            }
            stickerOption == removeStickerOption -> {
                manager.removeElementView(view)
            }
        }
    }
}
