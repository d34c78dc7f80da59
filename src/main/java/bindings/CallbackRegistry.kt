package bindings

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/** The views of the place picker's layout (fragment_location, its view binding): the map, the search field and its frame. */
class CallbackRegistry(val root: ConstraintLayout, val mapView: View, val autoCompleteView: View, val inputLayout: View, kind: Int)
