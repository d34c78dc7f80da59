package app.weather

import mobi.cylerix.photowheater.data.weather.models.WeatherData

/** Keys of the condition-to-emoji maps, and emoji made from code points. */
object WeatherEmojiMapper {
    /** "rain", or "rain_night" by night, like the icon names. */
    fun conditionKey(icon: WeatherData.Icon?, isNight: Boolean) =
        (icon ?: WeatherData.Icon.UNKNOWN).name.lowercase() + if (isNight) "_night" else ""

    fun fromCodePoint(codePoint: Int) = String(Character.toChars(codePoint))

    /** The flag of a two-letter country code (regional indicator letters); empty without a code. */
    fun countryFlag(countryCode: String?): String =
        countryCode?.takeIf { it.length == 2 }?.uppercase()?.map { fromCodePoint(0x1F1E6 + (it - 'A')) }?.joinToString("") ?: ""
}
