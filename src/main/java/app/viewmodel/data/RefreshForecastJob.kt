package app.viewmodel.data

import mobi.cylerix.photoweather.viewmodels.DataViewModel

class RefreshForecastJob(private val model: DataViewModel) {

    suspend fun run() {
        // Suspends until a location is available. The disk restore only happens when the model is
        // enabled.
        model.placesRepository.awaitLocation()
        if (model.isEnabled) {
            model.weatherRepository.restoreFromDisk()
        }
    }
}
