package bindings

import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar

/** The views of layout fragment_toolbar (ToolbarFragment's binding). */
class AppleSignInHelper(val root: LinearLayout, val toolbar: Toolbar)
