package app.settings2

/** One weather of an icon set in the text editor's weather list. */
class WeatherOption {
    var iconSet: String? = null
    var weather: String? = null

    override fun toString() = weather ?: ""
}
