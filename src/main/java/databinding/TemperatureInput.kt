/*
 * Holds typed references to the views of the overlay text editor layout, looked up once when the
 * binding is built. Only inflate builds it: it inflates the layout and hands the resulting view to
 * the private constructor, whose property initializers then run the lookups in declaration order.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import mobi.cylerix.photoweather.R

/** View binding of layout/temperature_input.xml: the overlay text editor's sections (temperature, weather, places, text, emoji). */
class TemperatureInput private constructor(val root: View) {
    /**
     * Each lookup ends in !!, so a missing id throws NullPointerException while the binding is
     * being built, not later at first use.
     */
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)!!
    val temperatureView: View = root.findViewById(R.id.temperatureView)!!
    val temperatureInput: TextView = root.findViewById(R.id.temperatureInput)!!
    val weatherView: View = root.findViewById(R.id.weatherView)!!
    val weatherSpinner: Spinner = root.findViewById(R.id.weatherSpinner)!!
    val locationView: View = root.findViewById(R.id.locationView)!!
    val locationInput: AutoCompleteTextView = root.findViewById(R.id.locationInput)!!
    val positiveButton: View = root.findViewById(R.id.positiveButton)!!
    val secondaryLocationView: View = root.findViewById(R.id.secondaryLocationView)!!
    val secondaryLocationInput: AutoCompleteTextView = root.findViewById(R.id.secondaryLocationInput)!!
    val negativeButton: View = root.findViewById(R.id.negativeButton)!!
    val textView: View = root.findViewById(R.id.textView)!!
    val textInput: AutoCompleteTextView = root.findViewById(R.id.textInput)!!
    val emojiView: View = root.findViewById(R.id.emojiView)!!
    val emojiInput: AutoCompleteTextView = root.findViewById(R.id.emojiInput)!!

    /**
     * With attachToParent true and a non-null parent, LayoutInflater.inflate returns the parent,
     * so root is then the parent and the lookups search its whole tree.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            TemperatureInput(inflater.inflate(R.layout.temperature_input, parent, attachToParent))
    }
}
