/*
 * Builds a single watermark line of the form "place • locality • date" in the ControllerTextView
 * after the base update. The place is the bundle's "key_place", otherwise the "thoroughfare"
 * address name, otherwise "-". The locality always comes from the "locality" entry, whatever the
 * bundle holds. The date is formatted in English when the watermark setting is on, and in the
 * default locale otherwise.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import analytics.api.Marker
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import dates.DateUtils
import app.location.LocationTracker
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.ControllerTextView
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import app.photo.filters.AppSettings
import app.photo.filters.SettingsStore
import geocoding.AddressComponent
import org.apache.commons.lang3.StringUtils.capitalize
import app.photo.filters.Session
import app.photo.filters.SessionStore
import app.photo.filters.WeatherIconRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Watermark9(settings: AppSettings, weatherIconRepository: WeatherIconRepository, session: Session, analyticsCenter: Marker, myLocationManager: LocationTracker) : LayoutController(settings, weatherIconRepository, session, analyticsCenter, myLocationManager) {
    override fun update(context: Context, bundle: Bundle?, data: WeatherData?) {
        super.update(context, bundle, data)

        view?.let { view ->
            view.findViewById<ControllerTextView>(R.id.controller_text_view)?.let { controllerText ->
                val addresses = ViewModelProvider(context as FragmentActivity).get(DataViewModel::class.java).getCurrentWeatherLiveData("default").value as List<AddressComponent>? ?: emptyList()
                val param = bundle?.getString("key_place")
                var streetName = addresses.firstOrNull { it.type == "thoroughfare" }?.name
                // The literal "Unnamed Road" is swapped for a localized string resource. Other
                // street names pass through unchanged.
                if (streetName == "Unnamed Road") {
                    streetName = context.getString(R.string.description_controller_unnamed_road)
                }
                val place = param ?: streetName ?: "-"
                // If no "locality" entry exists, the middle part of the line is "-".
                val baseLocation = addresses.firstOrNull { it.type == "locality" }?.name ?: "-"

                // The cast throws if settings is not a SettingsStore.
                val locale = if ((settings as SettingsStore).isWatermarkEnabled)
                    Locale.ENGLISH
                else
                    Locale.getDefault()
                val sysDate = Date()

                val date: Date;
                // The session date is used only when the user chose it and the current time is not
                // after DateUtils.endOfDay of a fresh Date(). In every other case the current time
                // is shown. The session cast throws for other Session implementations.
                if ((session as SessionStore).isSessionDateFromUser() && !sysDate.after(DateUtils.endOfDay(Date()))) {
                    date = (session as SessionStore).getSessionDate();
                } else {
                    date = sysDate;
                }
                // The pattern gives an abbreviated month, an unpadded day and a four-digit year.
                // capitalize uppercases only the first character, which matters for locales whose
                // month abbreviations are lower case.
                val dateString = capitalize(SimpleDateFormat("MMM d, yyyy", locale)
                        .format(date))
                val controllerString = "$place \u2022 $baseLocation \u2022 $dateString"

                // setBaseLocation receives the chosen place, which is the street or the bundle
                // value, not the locality.
                controllerText.setBaseLocation(place)
                controllerText.text = controllerString
            }
        }
    }

}
