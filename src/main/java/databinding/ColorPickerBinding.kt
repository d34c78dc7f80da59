/*
 * Looks up the nine views of dialog_color_picker from a root view. That root is either one that
 * inflate makes or one passed straight to the public constructor, and all lookups run during
 * construction.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import mobi.cylerix.photoweather.R

/** The views of layout dialog_color_picker, under the names ColorPickerDialog reads. */
class ColorPickerBinding(val root: View) {
    /**
     * Unlike the other bindings, these lookups carry no !!, and each view's class comes from the
     * declared property type.
     */
    val titleView: TextView = root.findViewById(R.id.colorPickerTitle)
    val textInput: EditText = root.findViewById(R.id.colorPickerText)
    val previewView: TextView = root.findViewById(R.id.colorPickerPreview)
    val slidersView: View = root.findViewById(R.id.colorPickerSliders)
    val redBar: SeekBar = root.findViewById(R.id.colorPickerRed)
    val greenBar: SeekBar = root.findViewById(R.id.colorPickerGreen)
    val blueBar: SeekBar = root.findViewById(R.id.colorPickerBlue)
    val okButton: Button = root.findViewById(R.id.colorPickerOk)
    val cancelButton: Button = root.findViewById(R.id.colorPickerCancel)

    companion object {
        // Without @JvmStatic, Java callers reach this through ColorPickerBinding.Companion.
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attach: Boolean) =
            ColorPickerBinding(inflater.inflate(R.layout.dialog_color_picker, container, attach))
    }
}
