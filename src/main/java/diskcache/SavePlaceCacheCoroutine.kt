package diskcache

import places.LocationPresenter

/**
 * Writes the place names held in memory to the app's files (read back by LocationPresenter.loadPlaces).
 */
class SavePlaceCacheCoroutine(private val presenter: LocationPresenter) {

    suspend fun invoke() {
        try {
            presenter.savePlaces()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
