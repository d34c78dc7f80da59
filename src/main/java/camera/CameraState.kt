package camera

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.binding.DisplayState
import app.binding.OverlayMode
import image.filter.ImageFilter
import model.ElementData

/**
 * What the camera screens and the editor share: capture mode, lens, flash, white balance, the
 * chosen overlay (category and style), the aspect ratio and the stickers. DataViewModel holds it,
 * so it outlives the views.
 */
class CameraState(application: Application) {
    val mode = MutableLiveData(CameraMode.Photo)
    val facing = MutableLiveData(FacingMode.Back)
    val flashMode = MutableLiveData(FlashMode.Off)
    val exposureMode = MutableLiveData(ExposureMode.Auto)
    val audioEnabled = MutableLiveData(true)
    val adjusting = MutableLiveData(false)
    val gridEnabled = MutableLiveData(false)
    val timerEnabled = MutableLiveData(false)
    val isRecording = MutableLiveData(false)
    val isMuted = MutableLiveData(false)
    /** The overlay shown when a camera screen opens: the catalog's first set (overlays/struct.json) and its first skin. */
    val overlayCategory = MutableLiveData<String?>("basic")
    val overlayName = MutableLiveData<String?>("autumn0")
    val aspectRatio = MutableLiveData(IndexedValue(0, "9:16"))
    val stickers = MutableLiveData<ArrayList<ElementData>?>()
    var overlayMode = OverlayMode.NONE
    val overrides = DisplayState()
    val filter = MutableLiveData(ImageFilter.NONE)
    val previewLocation = MutableLiveData<Any?>()
    /** The place label and subtitle last shown, restored from the preferences by DataViewModel. */
    val preferenceValue = MutableLiveData<String?>()
    val secondaryPreferenceValue = MutableLiveData<String?>()

    /** Back to a fresh photo session: the edits of the last one are dropped. */
    fun reset() {
        mode.value = CameraMode.Photo
        isMuted.value = false
        stickers.value = null
        overlayMode = OverlayMode.NONE
        overrides.location = null
        overrides.temperature = null
        overrides.weather = null
        overrides.text = null
        overrides.emojiText = null
    }
}

/** Values the user typed over the live weather overlay; null keeps the live value. */
class OverlayOverrides {
    var location: String? = null
    var temperature: Int? = null
    var weather: String? = null
    var text: String? = null
    var emojiText: String? = null
}
