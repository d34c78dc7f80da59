package app.media.store

import android.content.Context
import android.content.Intent
import android.net.Uri

/** The application context for the media helpers. */
object ContextUtils {
    @JvmStatic
    var appContext: Context? = null
        private set

    @JvmStatic
    fun create(context: Context) {
        appContext = context.applicationContext
    }

    /** Keeps read access to a picked document across restarts (throws SecurityException without a persistable grant). */
    @JvmStatic
    fun takePersistableUri(uri: Uri) {
        appContext?.contentResolver?.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
