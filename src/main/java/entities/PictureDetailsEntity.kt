package entities

import java.util.Date

data class PictureDetailsEntity(
    val path: String,
    val width: Int,
    val height: Int,
    val overlayId: String? = null,
    val collectionId: String? = null,
    val latitude: Double,
    val longitude: Double,
    val timestamp: Date,
    val displayTemperature: Int? = null,
    val places: List<String> = ArrayList(),
    val posts: List<String> = ArrayList(),
    val weatherData: WeatherDataCurrentEntity? = null,
    val originalImageUri: String? = null,
    val mimeType: String?,
    val customDate: Boolean = false,
    val customLocation: Boolean = false,
) {
    /**
     * mimeType is checked whenever it is non-null, and path only when it is null. This is true
     * only if its extension is exactly avi, mkv or mp4.
     */
    val isVideo: Boolean
        get() = when (getFileExtension(mimeType ?: path)) {
            "avi", "mkv", "mp4" -> {
                true
            }
            else -> {
                false
            }
        }

    companion object {
        /**
         * The text after the last "." or, without one, after the last "/"; for example,
         * "/videos/clip.mp4" and "video/mp4" both give "mp4".
         */
        fun getFileExtension(path: String): String {
            return if (path.contains(".")) {
                path.substringAfterLast(".")
            } else if (path.contains("/")) {
                path.substringAfterLast("/")
            } else path
        }
    }
}
