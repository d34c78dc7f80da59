/*
 * Checks on the IO dispatcher whether any of the given media entries is already stored, by testing
 * the DAO's count against zero.
 */
package app.data

import entities.PictureDetailsEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AnyMediaExists(
    private val repository: MediaRepository,
    private val items: List<PictureDetailsEntity>
) {
    suspend operator fun invoke(): Boolean = withContext(Dispatchers.IO) {
        repository.dao.countExisting(items) > 0
    }
}
