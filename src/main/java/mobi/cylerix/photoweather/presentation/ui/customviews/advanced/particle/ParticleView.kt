package mobi.cylerix.photoweather.presentation.ui.customviews.advanced.particle

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.snowflake.ParticleManager
import app.snowflake.RecordingMode

/**
 * The layer over the camera preview and the editor where the weather particles run. It follows
 * the screen's lifecycle: animation paused while stopped, released with the view.
 */
class ParticleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var particleManager: ParticleManager? = null
        private set
    var recordingMode = RecordingMode.NONE
        private set
    var animating = false
        private set

    fun setParticleManager(manager: ParticleManager) {
        particleManager = manager
        invalidate()
    }

    fun setRecordingMode(mode: RecordingMode) {
        recordingMode = mode
    }

    fun resumeAnimation() {
        animating = true
    }

    fun pauseAnimation() {
        animating = false
    }

    fun registerSensor() = resumeAnimation()

    fun unregisterSensor() = pauseAnimation()

    fun release() {
        animating = false
        particleManager = null
    }
}
