/*
 * Inserts the whole list given at construction in one DAO call, run on the IO dispatcher.
 */
package app.data

import entities.PictureDetailsEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InsertMediaList(
    private val repository: MediaRepository,
    private val items: List<PictureDetailsEntity>
) {
    suspend operator fun invoke(): Unit = withContext(Dispatchers.IO) {
        repository.dao.insertAll(items)
    }
}
