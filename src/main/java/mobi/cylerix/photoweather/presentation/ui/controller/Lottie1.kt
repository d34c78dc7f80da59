/*
 * Drives a layout whose Lottie view lottieTexts shows weather text. setView builds the
 * TemperatureFormatter, installs a font delegate, loads R.raw.animation and posts a TaskRunner
 * that receives this controller and the view. update then recomputes the public text fields from
 * the weather data, the customData bundle and the activity's DataViewModel places. It also shrinks
 * textSize so that the condition and location strings fit maxTextWidth. setView must run before
 * update, because the formatter and the measuring paint's typeface are set only there.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import analytics.api.Marker
import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.dispatch.TaskRunner
import app.location.LocationTracker
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.WeatherIconRepository
import androidx.core.content.res.ResourcesCompat
import app.shared.TemperatureFormatter
import units.DegreeStyle
import com.airbnb.lottie.FontAssetDelegate
import com.airbnb.lottie.LottieAnimationView
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photowheater.data.weather.models.WeatherData

class Lottie1(settings: AppSettings?, weatherIconRepository: WeatherIconRepository?, session: Session?, analyticsCenter: Marker?, myLocationManager: LocationTracker?) :
    LayoutController(settings, weatherIconRepository, session, analyticsCenter, myLocationManager) {
    /**
     * Stays null when settings is null or setView has not run, and update then falls back to plain
     * mm, m/s and °C strings.
     */
    private var formatter: TemperatureFormatter? = null
    private val paint = Paint()

    var textSize = 210f
    var conditionText = "Unknown"
    var locationText = "Unknown"
    /**
     * Zero, the start value, turns off the text fitting in update, and this class never sets it
     * otherwise.
     */
    var maxTextWidth = 0
    var precipitationUnit = "-mm"
    var windUnit = "-m/s"
    var temperatureText = "-°C"

    override fun setView(view: View) {
        super.setView(view)

        val settings = this.settings

        if (settings != null) {
            formatter = TemperatureFormatter(view.context, settings)
        }

        val lottie = view.findViewById<LottieAnimationView?>(R.id.lottieTexts)

        if (lottie != null) {
            val context = lottie.getContext()

            lottie.setFontAssetDelegate(object : FontAssetDelegate() {
                override fun fetchFont(fontFamily: String): Typeface? {
                    var font: Typeface?
                    val resources = lottie.getResources()
                    // The family name is lowercased to match a font resource name, so "Oswald"
                    // resolves to R.font.oswald. getIdentifier returns 0 when no such resource
                    // exists, and a system typeface of that family is then created.
                    val fontName = fontFamily.lowercase()
                    val id: Int =
                        resources.getIdentifier(fontName, "font", context.getPackageName())

                    if (id > 0) {
                        font = ResourcesCompat.getFont(context, id)

                        if (font == null) {
                            font = Typeface.create(fontFamily, Typeface.NORMAL)
                        }
                    } else {
                        font = Typeface.create(fontFamily, Typeface.NORMAL)
                    }
                    return font!!
                }
            })

            lottie.setAnimation(R.raw.animation)
            // The TaskRunner is queued on the view's message queue rather than run now, with the
            // animation already set.
            lottie.post(TaskRunner(context, this, lottie, 18))
        }

        paint.setLinearText(true)
        paint.setTypeface(ResourcesCompat.getFont(view.context, R.font.oswald))
    }

    override fun update(context: Context, customData: Bundle, data: WeatherData?) {
        super<LayoutController>.update(context, customData, data)

        val view = this.view
        if (view != null && view.findViewById<LottieAnimationView?>(R.id.lottieTexts) != null) {
            // A missing value counts as 0, as do wind and temperature below.
            val precipitation = data?.current?.precip ?: 0
            precipitationUnit = formatter?.formatPrecipitation(precipitation)
                ?: "${precipitation}mm"

            val wind = data?.current?.windSpeed ?: 0

            windUnit = formatter?.formatWindSpeed(wind, true)
                ?: "${wind}m/s"

            val temperature = data?.current?.temperature ?: 0

            // An int stored under "key_temperature" overrides the weather temperature.
            val tempValue =
                customData.getInt("key_temperature", temperature)
            temperatureText = formatter?.formatTemperature(tempValue, DegreeStyle.LONG)
                ?: "${tempValue}°C"

            conditionText = data?.current?.summary ?: "Unknown"
            // context must be a FragmentActivity. The view model is scoped to that activity, so it
            // is shared with other users of the same activity.
            val storeOwner = context as FragmentActivity
            val viewModel: DataViewModel =
                ViewModelProvider(storeOwner)[DataViewModel::class.java]
            val currentData = viewModel.getPlaces("default").value

            // Places may not be loaded yet, which gives an empty list and "-" for both locality
            // and country.
            val location = currentData
                ?: emptyList()
            val name = customData.getString("key_place")
            var address: String?

            val locality =
                location.firstOrNull { it.type == "locality" }?.name
            // The custom "key_place" name wins over the locality, and "-" is the last fallback.
            address = name ?: locality ?: "-"

            val country =
                location.firstOrNull { it.type == "countryName" }?.name
                    ?: "-"
            val separator = "\r"

            locationText = address + separator + country

            val maxTextWidth = this.maxTextWidth

            // shrink the text until both lines fit the available width
            if (maxTextWidth > 0) {
                // The size is reset to 210 on every update so a shorter text can grow back, and it
                // then shrinks one step at a time. If conditionText measures 700 at 210 and
                // maxTextWidth is 500, width scales with size, so the loop stops near 150.
                textSize = 210f
                paint.setTextSize(210.0f)
                var conditionWidth = paint.measureText(conditionText)
                var locationWidth = paint.measureText(locationText)

                while (conditionWidth > maxTextWidth || locationWidth > maxTextWidth) {
                    val size = textSize - 1f
                    textSize = size
                    paint.setTextSize(size)
                    conditionWidth = paint.measureText(conditionText)
                    locationWidth = paint.measureText(locationText)
                }
            }
        }
    }
}
