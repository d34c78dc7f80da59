// Stand-in for CameraX's camera-view PreviewView: CameraX isn't served. It draws the bound camera's
// frames (robodevice.CameraFrames) while a preview use case is attached.
package androidx.camera.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout
import cameracore.PreviewCase
import robodevice.CameraFrames

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    inner class SurfaceProvider {
        var previewCase: PreviewCase? = null
            set(value) {
                field = value
                invalidate()
            }
    }

    val surfaceProvider = SurfaceProvider()

    init {
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val camera = surfaceProvider.previewCase?.camera ?: return
        canvas.drawBitmap(CameraFrames.capture(camera), null, Rect(0, 0, width, height), null)
    }
}
