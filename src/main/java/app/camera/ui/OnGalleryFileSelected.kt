/*
 * Event carrying the Uri of a file picked from the gallery.
 */
package app.camera.ui

import android.net.Uri

data class OnGalleryFileSelected(val fileUri: Uri)
