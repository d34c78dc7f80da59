/*
 * Looks up one media entry by its path on the IO dispatcher, yielding null when the DAO finds
 * none.
 */
package app.data

import entities.PictureDetailsEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadMediaDetailsByPath(
    private val repository: MediaRepository,
    private val path: String
) {
    suspend operator fun invoke(): PictureDetailsEntity? = withContext(Dispatchers.IO) {
        repository.dao.getDetailsByPath(path)
    }
}
