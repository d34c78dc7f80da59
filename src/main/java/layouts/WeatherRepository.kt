package layouts

import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.chip.ChipGroup

/** The view binding of fragment_edit_post (the post editor): EditPostDialogFragment fills it from its layout. */
class WeatherRepository {
    lateinit var rootView: ConstraintLayout
    lateinit var cancelButton: Button
    lateinit var saveButton: Button
    lateinit var chipGroup: ChipGroup
    lateinit var input: EditText
    lateinit var progressBar: ProgressBar
}
