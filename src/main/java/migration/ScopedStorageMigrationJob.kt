package migration

import android.content.Context
import app.ui.hilt.ScopedStorageRedirect
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** The start's check for Android 10's media migration (ScopedStorageRedirect), as a coroutine body. */
class ScopedStorageMigrationJob(private val context: Context, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = ScopedStorageRedirect(context)
}
