package tasks

import android.view.View
import app.camera.ui.CameraFragment5
import com.airbnb.lottie.LottieAnimationView

/** Work a camera screen hands each view of its overlay: case 13 restarts the animated overlays when a recording starts. */
class FragmentTask(private val fragment: CameraFragment5, private val case: Int) : (View) -> Unit {

    override fun invoke(view: View) {
        when (case) {
            13 -> if (view is LottieAnimationView) {
                view.frame = 0
                view.playAnimation()
            }
        }
    }
}
