/*
 * Checks through the fragment's repository whether media stored under the URI's string already
 * exists; if so the imported file is deleted and the adapter refreshed, otherwise addPicture runs,
 * both on the main thread.
 */
package app.ui

import android.content.Context
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import app.media.safeDeleteImportedFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun ImageInfoDialogFragment.UriImportCoroutine(uri: Uri, context: Context) {
    val exists = this.repository.mediaExists(uri.toString())

    if (exists) {
        safeDeleteImportedFile(uri)

        lifecycleScope.launch(Dispatchers.Main) {
            postToAdapter()
        }
    } else {
        lifecycleScope.launch(Dispatchers.Main) {
            addPicture(context, 80)
        }
    }
}
