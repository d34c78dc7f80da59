package app.shared

import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

/** The view binding of the what's-new dialog (layout whats_new_fragment): its root and the views it uses. */
class AppleSignInRequestBuilder(
    val root: CoordinatorLayout,
    val buttonLayout: LinearLayout,
    val button: Button,
    val recyclerView: RecyclerView,
    val toolbar: Toolbar,
)
