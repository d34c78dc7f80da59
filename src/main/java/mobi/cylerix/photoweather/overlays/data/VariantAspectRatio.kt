package mobi.cylerix.photoweather.overlays.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One layout of a skin for one aspect ratio ([name] is the ratio label, e.g. "9:16"). */
@Serializable
data class VariantAspectRatio(
    val name: String,
    @SerialName("class_name") val className: String? = null,
    @SerialName("resource_name") val resourceName: String,
    @SerialName("background_name") val backgroundName: String? = null,
    val arguments: Map<String, String>? = null
)
