// Device stand-in for the camera hardware: the cameras are the ones Robolectric's ShadowCameraManager
// lists, and a frame is a bitmap drawn here in the run (a colour for each lens, brighter with the
// flash on, with the time it was taken). Used by the CameraX stand-in and its PreviewView.
package robodevice

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import provider.BoundCamera
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CameraFrames {

    /** The first camera whose lens faces one of [lensFacings], or null when the device has none. */
    @JvmStatic
    fun openCamera(context: Context, lensFacings: Collection<Int>): BoundCamera? {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        for (id in manager.cameraIdList) {
            val facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING)
            if (facing != null && (lensFacings.isEmpty() || facing in lensFacings)) return BoundCamera(id, facing)
        }
        return null
    }

    /** A frame from [camera]; flash mode 1 (on) lights it up. */
    @JvmStatic
    fun capture(camera: BoundCamera, flashMode: Int = 0): Bitmap {
        val bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val front = camera.lensFacing == CameraCharacteristics.LENS_FACING_FRONT
        canvas.drawColor(if (front) Color.rgb(40, 120, 60) else Color.rgb(40, 70, 140))
        if (flashMode == 1) canvas.drawColor(Color.argb(90, 255, 255, 255))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = 32f }
        canvas.drawText("camera " + camera.cameraId, 24f, 60f, paint)
        canvas.drawText(SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(Date()), 24f, 110f, paint)
        return bitmap
    }
}
