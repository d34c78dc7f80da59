/*
 * Builds its layout in code, a centred vertical stack of a spinner over one text line, and exposes
 * that text line to the editor while the view exists.
 */
package dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment

/** The editor's "working" dialog during an export: a spinner and a message that the editor updates ([messageView]). */
class ProgressDialogFragment : DialogFragment() {

    var messageView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside touches do not close it; it closes only when code dismisses it.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // 24 dp in pixels: at density 2.0 this is 48 px on each side.
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        val message = TextView(context).apply { gravity = Gravity.CENTER }
        messageView = message
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(context))
            addView(message)
        }
    }

    override fun onDestroyView() {
        // Cleared along with the view, so the field never points at a TextView of a destroyed
        // layout.
        messageView = null
        super.onDestroyView()
    }
}
