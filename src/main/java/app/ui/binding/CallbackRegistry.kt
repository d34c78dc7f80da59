package app.ui.binding

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/** The views of the migration screen's first page (its view binding): cancel, start and the picture frame. */
class CallbackRegistry(val rootView: ConstraintLayout, val button: View, val materialButton: View, val frameLayout: View, kind: Int)
