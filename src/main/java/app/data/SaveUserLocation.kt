/*
 * Saves the given text as a new user location, through the DAO held by a callback adapter, on the
 * IO dispatcher.
 */
package app.data

import app.retrofit.MultiCallbackAdapter
import app.room.dao.SingleDaoHolder
import entities.UserLocationEntity
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveUserLocation(
    private val locationStore: MultiCallbackAdapter,
    private val text: String
) {
    suspend operator fun invoke(): Unit = withContext(Dispatchers.IO) {
        // The target must be a SingleDaoHolder or the cast throws; the entry's date is taken when
        // the insert runs.
        val dao = locationStore.target as SingleDaoHolder
        dao.insert(
            UserLocationEntity(
                name = text,
                dateAdded = Date()
            )
        )
    }
}
