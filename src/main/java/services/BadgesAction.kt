package services

import android.util.Log
import app.premium.BadgesManager
import java.io.FileNotFoundException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the badge definitions on the manager's scope: from the local "badge" file, or downloaded
 * when [ignoreLocal] is set or the file is missing. Other read or parse errors are only logged.
 */
fun BadgesAction(ignoreLocal: Boolean, manager: BadgesManager, continuation: Continuation<*>?): suspend CoroutineScope.() -> Unit = {
    if (ignoreLocal) {
        BadgesManager.downloadBadges(manager)
    } else {
        try {
            BadgesManager.loadBadges(manager)
        } catch (e: FileNotFoundException) {
            BadgesManager.downloadBadges(manager)
        } catch (e: Exception) {
            Log.e("Badges", null, e)
        }
    }
}
