/*
 * Saves the given text as a new user text entry, through the DAO held by a callback adapter, on
 * the IO dispatcher.
 */
package app.data

import app.callback.CallbackAdapter
import app.room.dao.SingleDaoHolderAlt
import entities.UserTextEntity
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveUserText(
    private val textStore: CallbackAdapter,
    private val text: String
) {
    suspend operator fun invoke(): Unit = withContext(Dispatchers.IO) {
        // The delegate must be a SingleDaoHolderAlt or the cast throws; the entry's date is taken
        // when the insert runs.
        val dao = textStore.delegate as SingleDaoHolderAlt
        dao.insert(
            UserTextEntity(
                name = text,
                dateAdded = Date()
            )
        )
    }
}
