package app.viewmodel.data

import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.data.UpdateMediaRecord
import mobi.cylerix.photoweather.viewmodels.ScopedStorageMigrationViewModel

/**
 * Points the media record of file at its migrated uri and mime type, on the IO dispatcher.
 */
suspend fun scopedStorageMigration(
    viewModel: ScopedStorageMigrationViewModel,
    file: File,
    uri: Uri,
    mime: String?
) {
    val repo = viewModel.repository
    val path = file.getPath()
    val uriString = uri.toString()
    withContext(Dispatchers.IO) {
        UpdateMediaRecord(repo, path, uriString, mime.orEmpty())()
    }
}
