/*
 * Reports, off the main thread, whether the media table holds at least one row.
 */
package app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HasAnyMedia(private val repository: MediaRepository) {
    suspend operator fun invoke(): Boolean = withContext(Dispatchers.IO) {
        repository.dao.count() > 0
    }
}
