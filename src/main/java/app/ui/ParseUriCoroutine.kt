/*
 * Runs MediaExistsByPath for the entry's URI string on the background dispatcher and waits for it,
 * ignoring its result, then parses that string and hands the Uri to ContextUtils.processUri.
 */
package app.ui

import android.net.Uri
import concurrency.CoroutineDispatchers
import concurrency.CoroutineLauncher
import media.MediaEntry
import mediarepo.MediaExistsByPath
import app.media.store.ContextUtils

suspend fun runParseUriCoroutine(model: MediaEntry, fragment: ImageInfoDialogFragment) {
    val t = model.uriString
    CoroutineLauncher.withContext(CoroutineDispatchers.background, MediaExistsByPath(fragment.getRepository(), t, null))
    val filePathUri = Uri.parse(t)
    ContextUtils.processUri(filePathUri)
}
