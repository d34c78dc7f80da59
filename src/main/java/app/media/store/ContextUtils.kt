package app.media.store

import android.content.Context
import android.content.Intent
import android.net.Uri
import dagger.hilt.android.flags.FragmentGetContextFix

/** The application context for the media helpers, and Hilt's getContext() fix for the fragments. */
object ContextUtils {
    @JvmStatic
    var appContext: Context? = null
        private set

    @JvmStatic
    fun create(context: Context) {
        appContext = context.applicationContext
    }

    /** Whether a fragment keeps returning its context wrapper after it is detached. */
    @JvmStatic
    fun shouldUseParentContext(context: Context?): Boolean = FragmentGetContextFix.isFragmentGetContextFixDisabled(context)

    @JvmStatic
    fun isGetContextFixDisabled(context: Context?): Boolean = shouldUseParentContext(context)

    @JvmStatic
    fun shouldKeepContext(context: Context?): Boolean = shouldUseParentContext(context)

    @JvmStatic
    fun allowsNullBaseContext(context: Context?): Boolean = shouldUseParentContext(context)

    @JvmStatic
    fun needsWrapper(context: Context?): Boolean = shouldUseParentContext(context)

    @JvmStatic
    fun keepsContextAfterDetach(context: Context?): Boolean = shouldUseParentContext(context)

    /** Keeps read access to a picked document across restarts (throws SecurityException without a persistable grant). */
    @JvmStatic
    fun takePersistableUri(uri: Uri) {
        appContext?.contentResolver?.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
