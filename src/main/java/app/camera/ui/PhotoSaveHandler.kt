/*
 * Both capture callbacks end in onPhotoSaved. It shows the loading views, passes the file's uri to
 * MediaStoreHelper, stores the uri in the editor view model according to the mode, saves the
 * overlay state and then posts a ModeEvent for the editor. A null file skips all of that and shows
 * a long error toast instead.
 */
package app.camera.ui

import android.net.Uri
import android.view.View
import android.widget.Toast
import app.media.store.MediaStoreHelper
import camera.CameraMode
import app.photo.filters.SettingsStore
import android.graphics.Bitmap
import android.graphics.Matrix
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.VideoResult
import events.CaptureMode
import image.filter.ImageFilter
import events.ModeEvent
import mobi.cylerix.photoweather.R
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * CameraFragment's listener on the CameraView: a picture is written to a temporary JPEG (mirrored
 * first when the flip preference is on and no filter is), a video arrives as its file; either is
 * handed to the editor.
 */
class PhotoSaveHandler(val fragment: CameraFragment) : CameraListener() {

    override fun onPictureTaken(result: PictureResult) {
        // The flip preference defaults to false when the key is absent. The cast throws
        // ClassCastException if settings is not a SettingsStore.
        val flip = (fragment.settings as SettingsStore).preferences.getBoolean("key_flip_horizontal", false)
        // Mirroring needs both conditions. With any filter set, the picture goes straight to a
        // file without being mirrored.
        if (flip && fragment.cameraState.filter.value == ImageFilter.NONE) {
            result.toBitmap { source ->
                val file = source?.let {
                    // preScale(-1, 1) negates x, which mirrors the image left to right. The
                    // resulting bitmap keeps the source width and height.
                    val mirrored = Bitmap.createBitmap(it, 0, 0, it.width, it.height, Matrix().apply { preScale(-1f, 1f) }, true)
                    // JPEG at quality 100. use closes the stream even if compress throws.
                    File.createTempFile("img_", ".jpg").also { f -> f.outputStream().use { out -> mirrored.compress(Bitmap.CompressFormat.JPEG, 100, out) } }
                }
                onPhotoSaved(CameraMode.Photo, file)
            }
        } else {
            result.toFile(File.createTempFile("img_", ".jpg")) { onPhotoSaved(CameraMode.Photo, it) }
        }
    }

    /**
     * The video's file is passed on unchanged, with no temporary copy.
     */
    override fun onVideoTaken(result: VideoResult) = onPhotoSaved(CameraMode.Video, result.file)

    fun onPhotoSaved(mode: CameraMode, file: File?) {
        // The loading views are made visible before the null check, so they also show on the
        // failure path.
        fragment.binding?.loadingView?.visibility = View.VISIBLE
        fragment.binding?.progressBar?.visibility = View.VISIBLE

        if (file != null) {
            val uri = Uri.fromFile(file)
            MediaStoreHelper.updateImageUriIsNotPending(uri)
            val viewModelProvider = fragment.editorViewModelProvider
            // Ordinal 0 stores the uri string as photoPath and 1 as photoUri. Any other ordinal
            // throws NoWhenBranchMatchedException.
            when (mode.ordinal) {
                0 -> viewModelProvider.value.photoPath = uri.toString()
                1 -> viewModelProvider.value.photoUri = uri.toString()
                else -> throw NoWhenBranchMatchedException()
            }
            // Both capture paths tag the source as taken_photo, videos included.
            viewModelProvider.value.sourceType = "taken_photo"
            fragment.overlayManager.saveState(viewModelProvider.value.state)
            // The event is posted last, after the view model and the overlay state have been
            // stored.
            EventBus.getDefault().post(ModeEvent(CaptureMode.EDITOR, true))
        } else {
            fragment.context?.applicationContext?.let {
                Toast.makeText(it, R.string.error_camera,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
