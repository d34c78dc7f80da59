package camerainit

import android.app.Activity
import android.content.Context
import app.camera.ui.CameraFragment5
import futures.CameraProviderFutures

/** Runs once the camera provider is ready: hands it to the camera screen, which binds its use cases. */
class ProviderReadyListener(
    private val providerFuture: CameraProviderFutures.ProviderFuture,
    private val fragment: CameraFragment5
) : Runnable {

    constructor(context: Context, providerFuture: CameraProviderFutures.ProviderFuture, fragment: CameraFragment5) :
        this(providerFuture, fragment)

    constructor(providerFuture: CameraProviderFutures.ProviderFuture, fragment: CameraFragment5, activity: Activity, kind: Int) :
        this(providerFuture, fragment)

    override fun run() {
        fragment.cameraProvider = providerFuture.get()
        fragment.rebindCameras()
    }
}
