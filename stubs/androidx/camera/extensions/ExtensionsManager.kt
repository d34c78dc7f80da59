// Stand-in for CameraX's camera-extensions ExtensionsManager: CameraX isn't served. The device has
// no vendor extensions.
package androidx.camera.extensions

import cameracore.LensSelector

class ExtensionsManager {
    fun isExtensionAvailable(selector: LensSelector): Boolean = false
    fun getExtensionEnabledCameraSelector(selector: LensSelector): LensSelector = selector
}
