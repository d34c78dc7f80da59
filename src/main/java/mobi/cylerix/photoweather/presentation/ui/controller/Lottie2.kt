/*
 * Drives a Lottie weather animation by replacing the text of its placeholder text layers with live
 * values. setView must run first. It builds the temperature formatter, sets up font lookup for the
 * text layers, loads the animation, records its laid-out width and prepares the paint used for
 * measuring. Each update rebuilds the strings, shrinks the location and condition font sizes to
 * fit that width, and registers callbacks that read these fields.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import analytics.api.Marker
import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.FontAssetDelegate
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import app.photo.filters.Session
import app.photo.filters.AppSettings
import app.photo.filters.WeatherIconRepository
import units.DegreeStyle
import app.shared.TemperatureFormatter
import java.util.Locale
import app.location.LocationTracker
import geocoding.AddressComponent
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photowheater.data.weather.models.WeatherData

class Lottie2(
    settings: AppSettings,
    weatherIconRepository: WeatherIconRepository,
    session: Session,
    analyticsCenter: Marker,
    myLocationManager: LocationTracker
) : LayoutController(settings, weatherIconRepository, session, analyticsCenter, myLocationManager) {

  /**
   * Width of the animation view in pixels, set after layout. While it is still 0, update skips
   * fitting and the default sizes stay.
   */
  var maxWidth = 0
  var formatter: TemperatureFormatter? = null
  val textPaint = Paint()
  /**
   * Starting sizes for the location and condition layers. update resets both to these values
   * before each fit, so a shorter text can grow back.
   */
  var locationTextSize = 210f
  var conditionTextSize = 253f

  var conditionText: String? = "Unknown"
  var locationText: String? = "Unknown"
  var precipitationText: String? = "-mm"
  var windText: String? = "-m/s"
  var temperatureText: String? = "-°C"

  override fun setView(view: View) {
    super.setView(view)

    if (settings != null) {
      formatter = TemperatureFormatter(view.context, settings)
    }

    val animation = view.findViewById<LottieAnimationView>(R.id.weatherAnimationView)
    if (animation != null) {
      val context = animation.context

      animation.setFontAssetDelegate(object : FontAssetDelegate() {
        override fun fetchFont(fontFamily: String): Typeface {
          // Looks up a font resource in this package named after the lowercased family name. An id
          // of 0 means there is no such resource, so the system typeface for that family is used.
          val fontId = animation.resources.getIdentifier(fontFamily.lowercase(Locale.ROOT), "font", context.packageName)
          return if (fontId > 0) {
            val fontType = ResourcesCompat.getFont(context, fontId)
            fontType ?: Typeface.create(fontFamily, Typeface.NORMAL)
          }
          else Typeface.create(fontFamily, Typeface.NORMAL)
        }
      })

      animation.setAnimation(R.raw.weather_animation_17)
      animation.post {
        // Posted so the width is read after the view has been measured.
        maxWidth = animation.width
      }
    }

    textPaint.isLinearText = true
    textPaint.typeface = ResourcesCompat.getFont(view.context, R.font.lato_bold_ttf)
  }

  override fun update(context: Context, customData: Bundle, data: WeatherData?) {
    super.update(context, customData, data)

    val layer = view?.findViewById<LottieAnimationView?>(R.id.weatherAnimationView)
    if (layer == null) {
      return
    }

    val precipitation = data?.current?.precip ?: 0
    // With no formatter, the raw number is joined to a fixed unit, so missing data shows as 0mm.
    precipitationText = formatter?.formatPrecipitation(precipitation) ?: "$precipitation" + "mm"

    val windSpeed = data?.current?.windSpeed ?: 0
    windText = formatter?.formatWindSpeed(windSpeed, true) ?: "$windSpeed" + "m/s"

    val temperature = data?.current?.temperature ?: 0
    temperatureText = formatter?.formatTemperature(temperature, DegreeStyle.LONG) ?: "$temperature" + "°C"

    conditionText = data?.current?.summary ?: "Unknown"

    val viewModel = ViewModelProvider(context as FragmentActivity)[DataViewModel::class.java]
    val locations = viewModel.getCurrentWeatherLiveData("default").value as List<AddressComponent>? ?: emptyList()
    // A place passed in the bundle takes priority over the geocoded locality. With neither, the
    // name is "-".
    val place = customData.getString("key_place") ?: locations.firstOrNull { it.type == "locality" }?.name ?: "-"
    val country = locations.firstOrNull { it.type == "countryName" }?.name ?: "-"
    // Place and country are joined by a carriage return, which Lottie text layers treat as a line
    // break.
    locationText = "$place\r$country"

    //Check if text exceeds the maximum width
    if (maxWidth > 0) {

      locationTextSize = 210f
      textPaint.textSize = locationTextSize
      var textWidth = textPaint.measureText(locationText)
      // Lowers the size one point at a time until the measured width fits. If width grows in
      // proportion to size, a text 1100 px wide at 210 against a maxWidth of 1000 stops at 190.
      while (textWidth > maxWidth) {
        locationTextSize -= 1f
        textPaint.textSize = locationTextSize
        textWidth = textPaint.measureText(locationText)
      }

      conditionTextSize = 253f
      textPaint.textSize = conditionTextSize
      textWidth = textPaint.measureText(conditionText)
      while (textWidth > maxWidth) {
        conditionTextSize -= 1f
        textPaint.textSize = conditionTextSize
        textWidth = textPaint.measureText(conditionText)
      }

    }

    // The animation's text layers read the texts and fitted sizes as they draw.
    layer.addValueCallback(KeyPath("0.6mm"), LottieProperty.TEXT) { precipitationText }
    // Key paths match layers by their names in the animation, which are the placeholder texts. A
    // name that matches no layer leaves that placeholder showing.
    layer.addValueCallback(KeyPath("12m/s"), LottieProperty.TEXT) { windText }
    layer.addValueCallback(KeyPath("19°C"), LottieProperty.TEXT) { temperatureText }
    // Condition and location each get a size callback and a text callback on the same key path.
    // The sizes come from the fitting loops above.
    layer.addValueCallback(KeyPath("Cloudy"), LottieProperty.TEXT_SIZE) { conditionTextSize }
    layer.addValueCallback(KeyPath("Cloudy"), LottieProperty.TEXT) { conditionText }
    layer.addValueCallback(KeyPath("Szczecin Poland"), LottieProperty.TEXT_SIZE) { locationTextSize }
    layer.addValueCallback(KeyPath("Szczecin Poland"), LottieProperty.TEXT) { locationText }
  }


}
