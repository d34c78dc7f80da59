package app.viewmodel.data

import mobi.cylerix.photoweather.viewmodels.DataViewModel

class RefreshForecastJob(private val model: DataViewModel) {

    suspend fun run() {
        // Restores the place names, then the weather, from disk; the weather restore only happens when the model is
        // enabled.
        model.placesRepository.loadPlaces()
        if (model.isActive) {
            model.weatherRepository.restoreFromDisk()
        }
    }
}
