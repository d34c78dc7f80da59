package bindings

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** The rotation panel's views (OptionsFragment): back, the three turns (-90°, 180°, 90°) and the rotate (apply) button. */
class OptionsBinding(
    val root: ConstraintLayout,
    val backButton: ImageView,
    val firstOption: TextView,
    val secondOption: TextView,
    val thirdOption: TextView,
    val rotateButton: ImageView,
)
