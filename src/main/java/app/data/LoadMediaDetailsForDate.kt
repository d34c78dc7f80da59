/*
 * Returns the media entries that fall on the calendar day of the given date, in the default time
 * zone, run on the IO dispatcher.
 */
package app.data

import entities.PictureDetailsEntity
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadMediaDetailsForDate(private val date: Date,
                              private val repository: MediaRepository) {
    // Query by date (start of day through start of the next day)
    suspend operator fun invoke(): List<PictureDetailsEntity> = withContext(Dispatchers.IO) {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Zeroing hour through millisecond maps any time that day, such as 15:42:07.300, to the
        // same midnight lower bound.
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val startOfDay = calendar.time
        // Adding a calendar day keeps the upper bound at the next midnight, rolling 31 Jan over to
        // 1 Feb.
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        val endOfDay = calendar.time

        repository.dao.getDetailsForDate(startOfDay, endOfDay)
    }
}
