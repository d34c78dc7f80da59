/*
 * Tells whether at least one media row has the given path, counting on the IO dispatcher.
 */
package app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MediaExistsByPath(
    private val repository: MediaRepository,
    private val path: String
) {
    suspend operator fun invoke(): Boolean = withContext(Dispatchers.IO) {
        repository.dao.countByPath(path) > 0
    }
}
