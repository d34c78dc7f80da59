package app.media.store

import android.net.Uri
import java.io.File

/** Copies a finished file into a media store entry. */
object MediaStoreCopier {

    @JvmStatic
    fun copy(file: File, uri: Uri) {
        val resolver = MediaStoreHelper.getContext()?.contentResolver ?: return
        resolver.openOutputStream(uri)?.use { output ->
            file.inputStream().use { it.copyTo(output) }
        }
    }
}
