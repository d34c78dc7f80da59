package analytics.firebase

import android.location.Location
import app.settings.AppHost
import language.LanguageSupport
import java.util.Locale

/**
 * Merged delegate class; the part the activity uses: a new device location fetches the weather and
 * the place names for it. The rest of the class is in DelegateHolderLibraryParts.kt.
 */
open class DelegateHolder(val delegate: Any?) {

    fun fetchWeatherForLocation(location: Location?) {
        val delegate = this.delegate as AppHost
        val dataViewModel = delegate.dataViewModel
        // Fetches only when the app may read the location, the user has not chosen a place, and a
        // location and data view model exist. Nothing is fetched while page 0 is shown.
        if (delegate.hasLocationPermission() && !delegate.session.isSessionLocationFromUser() &&
            location != null && dataViewModel != null
        ) {
            val mainViewModel = delegate.mainFragmentViewModel
            if (mainViewModel != null && mainViewModel.currentPage == 0) {
                return
            }
            val latitude = location.latitude
            val longitude = location.longitude
            val language = Locale.getDefault().language
            // Locale.ROOT keeps lowercasing independent of the device locale. Codes not in the
            // supported list fall back to "en".
            val code = language.lowercase(Locale.ROOT)
            dataViewModel.fetchWeatherForLocation(
                "default",
                latitude,
                longitude,
                if (!LanguageSupport.supportedLanguages.contains(code)) "en" else code
            )
            dataViewModel.fetchWeather(latitude, longitude, "default")
        }
    }
}
