package launcher

import android.graphics.Bitmap
import android.hardware.Camera
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera
import provider.BoundCamera
import robodevice.CameraFrames
import java.io.ByteArrayOutputStream

/**
 * The device's android.hardware.Camera shutter (Robolectric's shadow leaves the four-callback
 * takePicture native): the JPEG is a frame drawn in the run by robodevice.CameraFrames.
 */
@Implements(Camera::class)
class CameraFrameShadow : ShadowCamera() {

    @RealObject
    private lateinit var camera: Camera

    @Implementation
    protected fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, postview: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        shutter?.onShutter()
        val frame = ByteArrayOutputStream().also {
            CameraFrames.capture(BoundCamera(getLastOpenedCameraId().toString(), getLastOpenedCameraId())).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        jpeg?.onPictureTaken(frame, camera)
    }
}
