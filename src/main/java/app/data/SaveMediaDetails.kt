/*
 * Stores the single entry given at construction through the repository DAO, running the insert on
 * the IO dispatcher.
 */
package app.data

import entities.PictureDetailsEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveMediaDetails(
    private val repository: MediaRepository,
    private val entry: PictureDetailsEntity
) {
    // Insert new entry
    suspend operator fun invoke(): Unit = withContext(Dispatchers.IO) {
        repository.dao.insert(entry)
    }
}
