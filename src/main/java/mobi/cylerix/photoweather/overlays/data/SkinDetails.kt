package mobi.cylerix.photoweather.overlays.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A skin of overlays/skins.json: its layouts per aspect ratio. */
@Serializable
data class SkinDetails(
    val id: String,
    val group: String = "",
    @SerialName("premium") val isPremium: Boolean = false,
    @SerialName("cover") val coverFileName: String = "",
    val variants: List<VariantAspectRatio>
) {
    /** A premium skin carries the lock. */
    val flag get() = isPremium

    /** The variant for the ratio label, else the skin's first one. */
    fun findVariant(aspectRatio: String) = variants.firstOrNull { it.name == aspectRatio } ?: variants.first()
}
