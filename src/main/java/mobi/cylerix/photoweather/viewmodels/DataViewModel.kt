package mobi.cylerix.photoweather.viewmodels

import analytics.api.Marker
import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import camera.CameraState
import forecast.WeatherCache
import geocoding.AddressComponent
import remoteconfig.RemoteConfig
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.location.LocationTracker
import app.binding.DisplayState
import mobi.cylerix.photoweather.R
import app.snowflake.ParticleManager
import places.LocationPresenter
import preferences.DefaultPreferences
import app.ui.ProfileTab
import app.viewmodel.data.currentWeatherFetch
import app.viewmodel.data.DataLambda
import app.viewmodel.data.FetchPlacesJob
import app.viewmodel.data.pastWeatherFetch
import app.weather.WeatherRepository
import mobi.cylerix.photowheater.data.weather.models.WeatherData

/**
 * ViewModel that handles weather fetch requests and holds fetched data along with the most recent request status.
 */
class DataViewModel(
    application: Application,
    val analyticsCenter: Marker,
    remoteConfig: RemoteConfig,
    val placesRepository: LocationPresenter,
    val weatherRepository: WeatherRepository,
    val myLocationManager: LocationTracker
) : AndroidViewModel(application) {

    var selectedPosition = 0
    var scrollPosition = 0
    /** The sticker catalog page last shown (IntroSlidesFragment opens on it again). */
    var loadCount = 0
    /** The skin catalog's first visible row when it was last left (SkinCatalogFragment opens on it again). */
    var skinCatalogPosition = 0
    /** The home screen's selected bottom tab (HomeFragment2); the feed until another is chosen. */
    var selectedTabId = R.id.social_nav_home

    val isActive = true

    val embedFeedV1 = MutableLiveData<Any?>(null)

    /**
     * Keyed by request code in insertion order. Entries are never removed, so the map grows with
     * each distinct code for the lifetime of this model.
     */
    val currentWeatherLiveDataMap = LinkedHashMap<String, LiveData<*>>()

    val feedTitle = MutableLiveData(application.getString(R.string.drawer_feed))

    val particlesManager = ParticleManager()

    /** The overlay values the user typed (place, temperature, icon, emoji, text). */
    val forecastDisplayState: DisplayState get() = preferenceLiveData.overrides

    // Camera state restored from the default shared preferences.
    val preferenceLiveData: CameraState = CameraState(application).also { state ->
        val sharedPreferences =
            application.getSharedPreferences(DefaultPreferences.sharedPreferencesName(application), Context.MODE_PRIVATE)
        // Falls back to a string resource when nothing is stored under the key. The secondary
        // value falls back to an empty string.
        state.preferenceValue.value =
            sharedPreferences.getString(application.getString(R.string.key_last_place_label), application.getString(R.string.current_location))
        state.secondaryPreferenceValue.value =
            sharedPreferences.getString(application.getString(R.string.key_last_place_subtitle), "")
    }

    var profileTabId = R.id.nav_gallery

    /**
     * A missing or unrecognised remote value falls back to GALLERY, the same as "gallery".
     */
    var initProfileTab = when (remoteConfig.getString("launch_app_screen")) {
        "gallery" -> ProfileTab.GALLERY
        "calendar" -> ProfileTab.CALENDAR
        else -> ProfileTab.GALLERY
    }

    fun getCurrentWeatherLiveData(requestCode: String): LiveData<*> {
        // The mapped LiveData is created on the first request for a code. Later calls return that
        // same instance, so observers share one mapping.
        return currentWeatherLiveDataMap.getOrPut(requestCode) {
            placesRepository.observePlaces(requestCode).map(DataLambda(this, 0))
        }
    }

    fun getSearchStatus(requestCode: String): MutableLiveData<*> {
        // Returns the shared embedFeedV1 only when the model is inactive. Otherwise each request
        // code gets its own status from the repository.
        return if (isActive) weatherRepository.cacheStore.getLiveData(requestCode) else embedFeedV1
    }

    fun fetchPlace(latitude: Double, longitude: Double, requestCode: String) {
        println("MyViewModel.fetch: $latitude, $longitude")

        // The lookup runs on the IO dispatcher and is cancelled with viewModelScope.
        viewModelScope.launch(Dispatchers.IO) {
            FetchPlacesJob(latitude, longitude, requestCode, this@DataViewModel).run()
        }
    }

    fun fetchCurrentWeather(requestCode: String, latitude: Double, longitude: Double, language: String) {
        if (!isActive) return
        // The last location is read on the calling thread before launch, so the job uses the value
        // from the moment of the call.
        val location = myLocationManager.lastLocation
        viewModelScope.launch(Dispatchers.IO) {
            currentWeatherFetch(
                this@DataViewModel,
                requestCode,
                location,
                latitude,
                longitude,
                language
            )
        }
    }

    fun fetchPastWeather(
        requestCode: String,
        latitude: Double,
        longitude: Double,
        pastDate: Date
    ) {
        if (!isActive) return

        viewModelScope.launch(Dispatchers.IO) {
            pastWeatherFetch(
                this@DataViewModel,
                requestCode,
                latitude,
                longitude,
                pastDate
            )
        }
    }

    /** The weather store, as MainActivity names it when it writes the disk cache on stop. */
    val repository: WeatherRepository get() = weatherRepository

    /** The weather store's cache, as MainActivity names it. */
    val weatherCache: WeatherCache get() = weatherRepository.cacheStore

    /** The place names store, written to disk on stop. */
    val diskCache: LocationPresenter get() = placesRepository

    val hasWeatherData: Boolean get() = weatherRepository.cacheStore.getAvailableWeather().isNotEmpty()

    /** Place names for a request code (the form the screens call). */
    fun fetchWeather(latitude: Double, longitude: Double, requestCode: String) = fetchPlace(latitude, longitude, requestCode)

    /** Current weather for a request code (the form the screens call). */
    fun fetchWeather(requestCode: String, latitude: Double, longitude: Double, language: String) =
        fetchCurrentWeather(requestCode, latitude, longitude, language)

    fun fetchWeatherForLocation(requestCode: String, latitude: Double, longitude: Double, language: String) =
        fetchCurrentWeather(requestCode, latitude, longitude, language)

    /** The location the camera preview shows, handed on by the camera screen as its state changes. */
    var previewLocation: Any? = null
        private set

    fun updatePreviewLocation(location: Any?) {
        previewLocation = location
    }

    /** The weather cached for a request code (the form the skin controllers call). */
    fun getWeatherData(requestCode: String): LiveData<WeatherData?> = weatherRepository.observeWeather(requestCode)

    /** The place names for a request code (the form the skin controllers and the date editor call). */
    @Suppress("UNCHECKED_CAST")
    fun getPlaces(requestCode: String) = getCurrentWeatherLiveData(requestCode) as LiveData<List<AddressComponent>?>

    companion object
}
