package app.viewmodel.data

import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import media.UpdateMediaRecord
import mobi.cylerix.photoweather.viewmodels.ScopedStorageMigrationViewModel

/**
 * Updates the media record on the IO dispatcher. A null migrationRepository throws here.
 */
suspend fun scopedStorageMigration(
    viewModel: ScopedStorageMigrationViewModel,
    file: File,
    uri: Uri,
    mime: String?
) {
    val repo = viewModel.migrationRepository
    val path = file.getPath()
    val uriString = uri.toString()
    withContext(
        Dispatchers.IO,
        UpdateMediaRecord(repo!!, path, uriString, mime, null)
    )
}
