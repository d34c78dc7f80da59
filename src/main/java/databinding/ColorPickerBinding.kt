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
    val bitrate: TextView = root.findViewById(R.id.colorPickerTitle)
    val uploadSource: EditText = root.findViewById(R.id.colorPickerText)
    val uploadConfig: TextView = root.findViewById(R.id.colorPickerPreview)
    val uploadCallback: View = root.findViewById(R.id.colorPickerSliders)
    val currentSettings: SeekBar = root.findViewById(R.id.colorPickerRed)
    val mimeType: SeekBar = root.findViewById(R.id.colorPickerGreen)
    val frameRate: SeekBar = root.findViewById(R.id.colorPickerBlue)
    val settingsStore: Button = root.findViewById(R.id.colorPickerOk)
    val settingsCache: Button = root.findViewById(R.id.colorPickerCancel)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attach: Boolean) =
            ColorPickerBinding(inflater.inflate(R.layout.dialog_color_picker, container, attach))
    }
}
