package app.ui.binding

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** The views of the migration screen's progress page (its view binding). */
class LogSettings(
    val rootView: ConstraintLayout,
    val button: View,
    val statusText: TextView,
    val progressBar: View,
    val progressContainer: View,
    val frameLayout: View,
    kind: Int
)
