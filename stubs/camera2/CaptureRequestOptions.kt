// Stand-in for CameraX's camera2-interop option keys (renamed in this code): CameraX isn't served.
package camera2

import android.hardware.camera2.CaptureRequest

object CaptureRequestOptions {
    @JvmStatic
    fun keyOption(key: CaptureRequest.Key<*>): String = "camera2.captureRequest.option." + key.name
}
