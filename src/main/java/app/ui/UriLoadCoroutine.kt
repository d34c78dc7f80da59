/*
 * Loads media details stored under the URI's string and passes them to selectOverlay with true.
 */
package app.ui

import android.net.Uri

suspend fun ImageInfoDialogFragment.UriLoadCoroutine(uri: Uri): Unit {
    val pictureDetails = this.repository.LoadMediaDetailsByPath(uri.toString())
    this.selectOverlay(pictureDetails, true)
}
