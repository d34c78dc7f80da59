/*
 * Fetches every media details row on the IO dispatcher and returns the DAO's list as it comes
 * back.
 */
package app.data

import entities.PictureDetailsEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadAllMediaDetails(private val repository: MediaRepository) {
    // All entries of media_details, ordered by timestamp
    suspend operator fun invoke(): List<PictureDetailsEntity> = withContext(Dispatchers.IO) {
        repository.dao.getAllDetails()
    }
}
