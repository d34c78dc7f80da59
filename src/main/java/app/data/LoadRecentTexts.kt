/*
 * Loads recent user texts from the DAO held by a callback adapter, on the IO dispatcher.
 */
package app.data

import app.callback.CallbackAdapter
import app.room.dao.SingleDaoHolderAlt
import entities.UserTextEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadRecentTexts(private val textStore: CallbackAdapter) {
    suspend operator fun invoke(): List<UserTextEntity> = withContext(Dispatchers.IO) {
        // The delegate must be a SingleDaoHolderAlt, or this cast throws ClassCastException.
        val dao = textStore.delegate as SingleDaoHolderAlt
        dao.getRecentTexts()
    }
}
