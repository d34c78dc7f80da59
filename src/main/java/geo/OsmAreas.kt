package geo

import kotlin.math.floor

/** Size of a small area in degrees: posts keep the code of theirs in areaCodeSmall. */
private const val AREA_DEGREES = 0.5

private fun cell(value: Double) = floor(value / AREA_DEGREES).toInt()

/** The code of the small area holding this latitude and the given longitude. */
fun Double.simpleOSMArea(longitude: Double): String = "${cell(this)}_${cell(longitude)}"

/** The codes of the small area at this latitude and longitude and of the eight around it. */
fun Double.nearbyOSMAreas(longitude: Double): List<String> {
    val lat = cell(this)
    val lon = cell(longitude)
    return (-1..1).flatMap { dy -> (-1..1).map { dx -> "${lat + dy}_${lon + dx}" } }
}

/** The flag emoji of a two-letter country code ("FR" -> 🇫🇷); other codes stay as they are. */
fun flagEmoji(isoCountryCode: String): String {
    val code = isoCountryCode.uppercase()
    if (code.length != 2 || !code.all { it in 'A'..'Z' }) return isoCountryCode
    return code.map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")
}
