/*
 * Tints a watermark by the current weather icon. Each update picks a text color and a gradient
 * start color from the icon. It applies the first to the vsColorText label and feeds the second
 * into a two-stop ShapeView gradient. Without weather data, or for an icon not listed, both colors
 * fall back to 0xFFFFFFFF. The work runs after the base LayoutController update and needs a view
 * already set, since both lookups use view!!.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import analytics.api.Marker
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.WeatherIconRepository
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.ShapeView
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import app.location.LocationTracker

class Watermark197(
    settings: AppSettings,
    weatherIconRepository: WeatherIconRepository,
    session: Session,
    analyticsCenter: Marker,
    myLocationManager: LocationTracker
) : LayoutController(
    settings,
    weatherIconRepository,
    session,
    analyticsCenter,
    myLocationManager
) {

    /**
     * Adds nothing to the base setView; the child views are looked up afresh on every update
     * instead.
     */
    override fun setView(view: View) {
        super.setView(view)
    }

    override fun update(context: Context, customData: Bundle?, weatherData: WeatherData?) {
        super.update(context, customData, weatherData)
        val current = weatherData?.current
        // With no current conditions the icon stays null, which lands in the else branches of both
        // color choices below.
        val icon = if (current != null)
            WeatherData.Icon.valueOf(current.icon)
        else
            null
        val vsColorText = view!!.findViewById<TextView>(R.id.vsColorText)
        // These literals are Long because they exceed Int.MAX_VALUE. toInt() below keeps the low
        // 32 bits, the packed ARGB int that setTextColor takes. RAIN and THUNDER share a value, as
        // do the three clear-sky icons.
        val textColor = when (icon) {
            WeatherData.Icon.CLEAR, WeatherData.Icon.SUNNY, WeatherData.Icon.PARTLY_CLOUDY -> 0xFFFFEF65
            WeatherData.Icon.RAIN -> 0xFFE4FF01
            WeatherData.Icon.SNOW -> 0xFF0DB2E8
            WeatherData.Icon.THUNDER -> 0xFFE4FF01
            WeatherData.Icon.CLOUDY -> 0xFF00F0FF
            WeatherData.Icon.FOG -> 0xFF6959E5
            WeatherData.Icon.WIND -> 0xFF91FF03
            WeatherData.Icon.SLEET -> 0xFFFDEA83
            else -> 0xFFFFFFFF
        }
        vsColorText.setTextColor(textColor.toInt())
        val vsColorGradient = view!!.findViewById<ShapeView>(R.id.vsColorGradient)
        val gradientColor = when (icon) {
            WeatherData.Icon.CLEAR, WeatherData.Icon.SUNNY, WeatherData.Icon.PARTLY_CLOUDY -> 0xFF00D2FF
            WeatherData.Icon.RAIN -> 0xFF9800BE
            WeatherData.Icon.SNOW -> 0xFF02FCFF
            WeatherData.Icon.THUNDER -> 0xFF9800BE
            WeatherData.Icon.CLOUDY -> 0xFF006CFF
            WeatherData.Icon.FOG -> 0xFF9095FF
            WeatherData.Icon.WIND -> 0xFF3A41D9
            WeatherData.Icon.SLEET -> 0xFFFF7171
            else -> 0xFFFFFFFF
        }
        // Gradient from the weather color to transparent
        val schema = ShapeView.Schema()
        schema.colors = intArrayOf(gradientColor.toInt(), 0)
        schema.positions = floatArrayOf(0f, 1f)
        // invalidateShape follows setSchema so the new gradient is drawn.
        vsColorGradient.setSchema(schema)
        vsColorGradient.invalidateShape()
    }
}
