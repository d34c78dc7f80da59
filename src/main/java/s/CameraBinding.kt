/*
 * Holds the camera screen's views in lateinit fields.
 */
package s

import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.otaliastudios.cameraview.CameraView
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.particle.ParticleView
import mobi.cylerix.photoweather.viewpager.api.MyViewPager

/** The views of CameraFragment's layout (R.layout.fragment_camera), filled in by CameraFragment. */
class CameraBinding {
    /**
     * Each field must be assigned before it is first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var root: ConstraintLayout
    lateinit var camera: CameraView
    lateinit var particleOverlay: ParticleView
    lateinit var progressBar: ProgressBar
    lateinit var loadingView: FrameLayout
    lateinit var stickerOverlay: FrameLayout
    /**
     * A MyViewPager, so swiping between overlay pages can be turned off.
     */
    lateinit var viewPager: MyViewPager
}
