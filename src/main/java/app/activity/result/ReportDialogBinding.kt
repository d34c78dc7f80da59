package app.activity.result

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Space
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

/** The views of the camera control bar (CameraFragment3, R.layout.fragment_camera), filled in by it. */
class ReportDialogBinding {
    lateinit var root: ConstraintLayout
    lateinit var space: Space
    lateinit var previewImage: ImageView
    lateinit var frame: FrameLayout
    lateinit var fab: FloatingActionButton
    lateinit var logoImage: ImageView
}
