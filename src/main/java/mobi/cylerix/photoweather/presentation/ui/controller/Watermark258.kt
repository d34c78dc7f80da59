/*
 * After the shared LayoutController update, shows the layout's StateCode view only when
 * DataViewModel's address data holds a non-blank entry of type stateCode. The LiveData value is
 * read once per update rather than observed, so visibility follows whatever value is present when
 * update runs.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import analytics.api.Marker
import app.photo.filters.Session
import app.photo.filters.AppSettings
import app.photo.filters.WeatherIconRepository
import geocoding.AddressComponent
import app.location.LocationTracker
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.StateCode
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import mobi.cylerix.photoweather.viewmodels.DataViewModel

class Watermark258(
    settings: AppSettings,
    weatherIconRepository: WeatherIconRepository,
    session: Session,
    analyticsCenter: Marker,
    myLocationManager: LocationTracker
) : LayoutController(settings, weatherIconRepository, session, analyticsCenter, myLocationManager) {
    override fun update(context: Context, bundle: Bundle?, weatherData: WeatherData?) {
        super.update(context, bundle, weatherData)
        getView()?.findViewById<StateCode?>(R.id.stateCode)?.apply {
            // The context must be a FragmentActivity or this cast throws, and the ViewModel is
            // scoped to that activity.
            val vm = ViewModelProvider(context as FragmentActivity)[DataViewModel::class.java]
            // A null LiveData value becomes an empty list, which hides the view.
            val dataList = (vm.getCurrentWeatherLiveData("default").value as List<AddressComponent>?) ?: emptyList()
            // A missing entry, null name or whitespace-only name gives GONE, while a name such as
            // "CA" gives VISIBLE.
            setVisibility(if (dataList.find { it.type == "stateCode" }?.name.isNullOrBlank()) View.GONE else View.VISIBLE)
        }
    }
}
