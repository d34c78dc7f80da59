package app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Update location and description values for a media entry identified by [path].
 */
class UpdateMediaRecord(
    private val repository: MediaRepository,
    private val path: String,
    private val location: String,
    private val description: String
) {
    suspend operator fun invoke(): Unit = withContext(Dispatchers.IO) {
        repository.dao.updateMediaLocationAndDescription(path, location, description)
    }
}
