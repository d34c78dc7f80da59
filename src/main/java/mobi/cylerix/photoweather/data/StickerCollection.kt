package mobi.cylerix.photoweather.data

import com.google.gson.annotations.SerializedName

/**
 * Sticker collection data class.
 */
data class StickerCollection(
    @SerializedName("icon")
    val icon: String?,
    @SerializedName("name")
    val name: String,
    @SerializedName("element_array")
    val elementArray: List<Map<String, String>>,
)
