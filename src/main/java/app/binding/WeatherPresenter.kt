/*
 * Pager adapter that binds weather pages: bindAllViews walks every created page and passes its
 * position to bindItem. bindItem reads the view model's address and weather values and the session
 * date, builds a LayoutController for the item, then runs one WeatherViewBinder over every view of
 * the page. If the binder sets the shared refresh flag, it launches a forecast fetch for the
 * session's or the tracker's coordinates.
 */
package app.binding

import analytics.api.Marker
import android.app.Activity
import android.view.View
import androidx.lifecycle.viewModelScope
import app.location.LocationTracker
import app.pager.ActivityPagerAdapter
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.SessionStore
import app.photo.filters.WeatherIconRepository
import app.shared.TemperatureFormatter
import app.viewmodel.data.FetchForecastJob
import app.viewmodel.data.pastForecastFetch
import androidx.core.view.allViews
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import dates.DateUtils
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import geocoding.AddressComponent
import language.LanguageSupport
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.controller.LayoutController
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photowheater.data.weather.models.WeatherData

class WeatherPresenter(
        val context: Activity,
        val settings: AppSettings,
        private val dataViewModel: DataViewModel,
        val weatherIconRepository: WeatherIconRepository,
        val session: Session,
        private val analyticsCenter: Marker,
        private val locationTracker: LocationTracker,
        var compactMode: Boolean
        ) : ActivityPagerAdapter(context) {

    val dataHelper = TemperatureFormatter(context, settings)
    /** Called with each page the pager creates. */
    var listener: ((View) -> Unit)? = null

    fun setViewCreatedListener(listener: (View) -> Unit) {
        this.listener = listener
    }

    /**
     * Rebinds every page the pager currently holds, using viewPositions to find which item each
     * view shows.
     */
    fun bindAllViews() {
        for (i in 0 until views.size) {
            val contentView = views[i]
            val position = viewPositions[contentView] as Int
            bindItem(position, contentView)
        }
    }

    fun bindItem(position: Int, contentView: View) {
        val item = items[position]
        val forecastDisplayState = dataViewModel.forecastDisplayState
        // Address components come from the "default" live data, and the binder gets an empty list
        // while it has no value.
        val addressComponents: List<AddressComponent> = dataViewModel.getCurrentWeatherLiveData("default").value as List<AddressComponent>? ?: emptyList()
        val sessionWrapper = session as SessionStore
        val isFromUser = sessionWrapper.isSessionDateFromUser()
        // A user-set date counts as past when it is not after today's start, so yesterday or
        // exactly today's start is past, but a user-set time later today is not. Cases that are
        // not past bind against the current time.
        val isPast = isFromUser && !sessionWrapper.getSessionDate().after(DateUtils.startOfDay(Date()))
        val sessionDate = if (isPast) sessionWrapper.getSessionDate() else Date()
        
        // The weather snapshot comes from the "past" or "default" stream to match isPast, and it
        // is null until that stream has a value.
        val weatherData = dataViewModel.weatherRepository.observeWeather(if (isPast) "past" else "default").value as WeatherData?
        
        val className: String? = item.component.className
        var layoutController: LayoutController? = null
        if (className != null) {
            // The item may name its own controller class, which needs a public constructor taking
            // these five types. Any failure to find or build it leaves layoutController null.
            try {
                val clazz = Class.forName(className)
                val constructor = clazz.getConstructor(
                    AppSettings::class.java,
                    WeatherIconRepository::class.java,
                    Session::class.java,
                    Marker::class.java,
                    LocationTracker::class.java
                )
                layoutController = constructor.newInstance(settings, weatherIconRepository, session, analyticsCenter, locationTracker) as LayoutController
            } catch (e: Exception) {
                // Fallback
            }
        }
        
        // Either no class was named or building it failed, so the base controller is used with the
        // same dependencies.
        if (layoutController == null) {
            layoutController = LayoutController(settings, weatherIconRepository, session, analyticsCenter, locationTracker)
        }

        layoutController.setArguments(item.component.arguments)

        layoutController.setView(contentView)
        val imageView = contentView.findViewById<View?>(R.id.premiumLock)
        // 0 and 8 are View.VISIBLE and View.GONE, so the lock shows only for flagged items when
        // not in compact mode.
        imageView?.visibility = if (item.config.flag && !this.compactMode) 0 else 8

        // Passed to WeatherViewBinder and checked only after every view has been bound.
        val needsRefreshRef = Ref.BooleanRef()
        
        // The class names of every view in the page, the root included, are gathered before
        // binding and handed to the binder.
        val childViews = contentView.allViews.mapTo(ArrayList()) { it.javaClass.name }
        
        // One binder instance serves every view of the page, so needsRefreshRef collects the
        // result of the whole walk.
        contentView.allViews.forEach(WeatherViewBinder(
            item, forecastDisplayState, addressComponents, this, childViews, weatherData, needsRefreshRef, sessionDate, layoutController
        )::bind)
        if (needsRefreshRef.element) {
            
            // Coordinates come from the session when the user chose a location, otherwise from the
            // tracker's best location. Without a fix they stay null and no fetch is made.
            val latitude = if (sessionWrapper.isSessionLocationFromUser()) sessionWrapper.getSessionLatitude() else locationTracker.getBestLocation()?.latitude
            val longitude = if (sessionWrapper.isSessionLocationFromUser()) sessionWrapper.getSessionLongitude() else locationTracker.getBestLocation()?.longitude
            
            if (latitude != null && longitude != null) {
                 val isEnabled = dataViewModel.isActive
                 
                 // A past user-chosen date (isPast) fetches the past forecast for that date;
                 // otherwise the current forecast with a language code.
                 if (isPast) {
                     val date = sessionWrapper.getSessionDate()
                     var language = Locale.getDefault().language
                     language = language.lowercase(Locale.ROOT)
                     // Only the bare language is kept, so a French-Canada locale gives "fr", and
                     // any language missing from the supported list falls back to "en".
                     if (!LanguageSupport.supportedLanguages.contains(language)) {
                         language = "en"
                     }
                     if (isEnabled) {
                         // The fetch runs on the IO dispatcher in viewModelScope, so it stays off
                         // the main thread and is cancelled when the view model is cleared.
                         dataViewModel.viewModelScope.launch(Dispatchers.IO) { pastForecastFetch(dataViewModel, latitude, longitude, date) }
                     }
                 } else {
                     var language = Locale.getDefault().language
                     language = language.lowercase(Locale.ROOT)
                     if (!LanguageSupport.supportedLanguages.contains(language)) {
                         language = "en"
                     }
                     if (isEnabled) {
                         dataViewModel.viewModelScope.launch(Dispatchers.IO) { FetchForecastJob(latitude, longitude, language, dataViewModel).run() }
                     }
                 }
            }
        }
    }

    companion object {
        /**
         * Both bounds are exclusive, so a date equal to start or end returns false.
         */
        fun isBetween(between: Date, start: Date, end: Date): Boolean {
            return between.after(start) && between.before(end)
        }
    }
}
