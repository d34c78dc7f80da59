/*
 * Lists files in the app's public Pictures and Movies folders whose absolute paths are missing
 * from the DATA paths of the media store's rows. A non-empty list of either kind sets
 * needsMigration.
 */
package app.media.store

import android.os.Environment
import java.io.File

/** Finds the app's media saved as plain files (before Android 10) that the media store does not hold. */
object MediaStoreScanner {

    class LegacyMediaStatus(val legacyImages: List<File>, val legacyVideos: List<File>) {
        val hasLegacyImages get() = legacyImages.isNotEmpty()
        val hasLegacyVideos get() = legacyVideos.isNotEmpty()
        val needsMigration get() = hasLegacyImages || hasLegacyVideos
    }

    @JvmStatic
    fun getLegacyMediaStatus() = LegacyMediaStatus(
        legacyFiles(Environment.DIRECTORY_PICTURES, MediaStoreHelper.queryImages()),
        legacyFiles(Environment.DIRECTORY_MOVIES, MediaStoreHelper.queryVideos())
    )

    private fun legacyFiles(directory: String, stored: List<MediaItem>): List<File> {
        // Rows without a DATA path are dropped, so they exclude no file.
        val known = stored.mapNotNull { it.filePath }.toSet()
        return File(Environment.getExternalStoragePublicDirectory(directory), MediaStoreHelper.legacyFolder)
            .listFiles { file -> file.isFile && file.absolutePath !in known }?.toList() ?: emptyList()
    }
}
