package camera

/** What the capture button takes. */
enum class CameraMode { Photo, Video }

/** Which lens the preview shows. */
enum class FacingMode { Back, Front }

enum class FlashMode { Off, On, Auto }

/** The white balance the camera is set to. */
enum class ExposureMode { Auto, Daylight, Incandescent, Shade, Fluorescent }

/**
 * The camera engine, stored by index in the settings: the CameraView library on the Camera1 or the
 * Camera2 API, or AndroidX CameraX.
 */
enum class AppCompatMode(val summaryRes: Int) {
    NATARIO1_CAMERA1(mobi.cylerix.photoweather.R.string.engine_camera1),
    NATARIO1_CAMERA2(mobi.cylerix.photoweather.R.string.engine_camera2),
    ANDROIDX(mobi.cylerix.photoweather.R.string.engine_camerax)
}
