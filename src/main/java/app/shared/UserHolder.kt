package app.shared

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/** The views of the migration screen's last page (its view binding): the done button and the picture frame. */
class UserHolder(val rootView: ConstraintLayout, val button: View, val frameLayout: View)
