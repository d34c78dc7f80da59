/*
 * Gson maps one skin set's JSON keys onto these fields.
 */
package mobi.cylerix.photoweather.domain.pojo

import com.google.gson.annotations.SerializedName

data class SkinSet(
    @SerializedName("name") val name: String?,
    @SerializedName("premium") val isPremium: Boolean = true,
    @SerializedName("sku") val sku: String?,
    @SerializedName("header") val header: Header?,
    @SerializedName("skins") val skinArray: Array<Skin>
)
