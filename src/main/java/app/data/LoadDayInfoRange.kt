/*
 * Loads day-info entries between two dates fixed at construction, reading the DAO through a
 * DayInfoStore and running the query on the IO dispatcher.
 */
package app.data

import app.room.dao.DayInfoDao
import entities.DayInfoEntity
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadDayInfoRange(
    private val store: DayInfoStore,
    private val startDate: Date,
    private val endDate: Date
) {
    suspend operator fun invoke(): List<DayInfoEntity> = withContext(Dispatchers.IO) {
        val dao: DayInfoDao = store.dao
        dao.findBetween(startDate, endDate)
    }
}
