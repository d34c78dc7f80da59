/*
 * Looks up the media item for a Uri, then decides on the Main dispatcher how to apply it to the
 * camera fragment. When location is enabled, an item that lacks a location follows the
 * noLocationAction argument, and any other item has its metadata applied first. When location is
 * disabled, the session is cleared and only the media is applied.
 */
package app.camera.ui

import android.net.Uri
import android.os.Bundle
import app.media.store.MediaStoreData
import app.media.store.MediaStoreHelper
import ee.DateTimeEditDialog
import app.photo.filters.SessionStore
import app.photo.filters.SettingsStore
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadPhoto(uri: Uri, fragment: CameraFragment4, arguments: Bundle) {
    // The lookup happens before switching to Main, so it runs on the caller's dispatcher.
    val item: MediaStoreData? = MediaStoreHelper.getMediaItem(uri)

    withContext(Dispatchers.Main) {
        val noLocationAction = arguments.getInt("noLocationAction", 0)
        val settings = fragment.settings
        val locationEnabled = (settings as SettingsStore).isLocationEnabled()

        if (locationEnabled) {
            if (item != null && item.isLocationMissing) {
                // noLocationAction defaults to 0, which matches neither id, so an item that lacks a
                // location is then left unapplied.
                when (noLocationAction) {
                    2131363137 -> {
                        fragment.applyPhotoMetadata(item)
                        fragment.applySelectedMedia(item)
                    }
                    2131363141 -> {
                        // Showing a DialogFragment after state has been saved throws, so the
                        // dialog is skipped when the fragment is not added or its state is already
                        // saved.
                        if (fragment.isAdded && !fragment.isStateSaved) {
                            val instance = DateTimeEditDialog.newInstance(Date(item.dateTaken), item)
                            instance.show(
                                fragment.getParentFragmentManager(),
                                DateTimeEditDialog::class.java.getName(),
                            )
                        }
                    }
                }
            } else {
                if (item != null) {
                    fragment.applyPhotoMetadata(item)
                }
                // Called even when item is null, unlike applyPhotoMetadata.
                fragment.applySelectedMedia(item)
            }
        } else {
            val sessionStore = fragment.findSessionStore()
            (sessionStore as SessionStore).clearSession()
            fragment.applySelectedMedia(item)
        }
    }
}
