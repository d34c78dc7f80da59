/*
 * Loads recent user locations from the DAO held by a callback adapter, on the IO dispatcher.
 */
package app.data

import app.retrofit.MultiCallbackAdapter
import app.room.dao.SingleDaoHolder
import entities.UserLocationEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadRecentLocations(private val locationStore: MultiCallbackAdapter) {
    suspend operator fun invoke(): List<UserLocationEntity> = withContext(Dispatchers.IO) {
        // The adapter's target must be a SingleDaoHolder, or this cast throws ClassCastException.
        val dao = locationStore.target as SingleDaoHolder
        dao.getRecentLocations()
    }
}
