/*
 * Parses a uri string and takes a persistable permission on it through ContextUtils, printing any
 * exception instead of throwing.
 */
package app.viewmodel.data

import android.net.Uri
import app.media.store.ContextUtils

fun uriGrantTask(uriAddr: String?) {
    try {
        val uri = Uri.parse(uriAddr)
        ContextUtils.takePersistableUri(uri)
    } catch (ex: SecurityException) {
        ex.printStackTrace()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
