package databinding

import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton

/** View binding of layout/dialog_media_picker.xml, as MediaPickerDialog builds it: the root, the art frame and the premium and reward buttons. */
class DialogMediaPickerBinding(
    val root: ConstraintLayout,
    val frame: FrameLayout,
    val premiumButton: MaterialButton,
    val rewardButton: MaterialButton
)
