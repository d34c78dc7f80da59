/*
 * Turns a loaded background bitmap and the overlay layout into an MP4 and hands its Uri to the
 * editor. The steps run in a fixed order. Progress is shown on the main thread, the bitmap is cut
 * to the clamped crop rectangle, an aspect-ratio label is picked, and MediaEncoder writes the
 * legacy video file. On Android 10+ the file is then copied into a MediaStore entry, the media
 * record is stored, the pending flag cleared and the Uri delivered on the main thread. An encoding
 * failure deletes the file and reports an IOException instead.
 */
package app.video

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.FrameLayout
import app.camera.ui.EditorFragment
import mobi.cylerix.commonjava.math.Rectangle as CropRect
import app.media.store.MediaStoreCopier
import app.media.store.MediaStoreHelper
import app.media.store.VideoFormat
import app.photo.filters.SettingsStore
import com.google.android.gms.maps.model.LatLng
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mobi.cylerix.photowheater.data.weather.models.WeatherDataCurrent

internal class OpenGlVideoExportTask(
    private val editorFragment: EditorFragment,
    private val controller: VideoTextureController,
    private val latLng: LatLng?,
    private val backgroundImage: Bitmap,
    private val cropRect: CropRect,
    private val overlayLayout: FrameLayout,
    private val category: String,
    private val overlayId: String,
    private val captureTime: Long,
    private val weatherCurrent: WeatherDataCurrent?,
    private val places: List<*>?,
    private val includeDate: Boolean,
    private val includeLocation: Boolean
) {

    suspend fun run() {
        withContext(Dispatchers.Main) {
            ErrorNotifyTask(editorFragment, controller).run()
        }

        // Without a legacy output file the task stops here with no report, although the progress
        // indicator is already showing.
        val videoFile = MediaStoreHelper.getLegacyVideoFile() ?: return
        val settings = controller.settings as SettingsStore
        // Only the location given to the encoder depends on auto-save; the stored media record
        // below still gets latLng either way.
        val resolvedLocation = if (settings.isAutoSaveEnabled) latLng else null
        // The crop rectangle is clamped to the full bitmap bounds before its fields are read for
        // the cut below.
        cropRect.clampTo(
            CropRect(
                0.0f,
                0.0f,
                backgroundImage.width.toFloat(),
                backgroundImage.height.toFloat()
            )
        )
        // Float crop coordinates are truncated to whole pixels by toInt.
        val croppedBackground =
            Bitmap.createBitmap(
                backgroundImage,
                cropRect.x.toInt(),
                cropRect.y.toInt(),
                cropRect.width.toInt(),
                cropRect.height.toInt()
            )

        // Determine aspect ratio string from actual crop dimensions
        val aspectRatio = when {
            croppedBackground.width <= 0 || croppedBackground.height <= 0 -> "1:1"
            else -> {
                val ratio = croppedBackground.width.toDouble() / croppedBackground.height.toDouble()
                // Example: a 1080x1350 crop gives 0.8, which lies in 0.65626..0.875 and yields
                // "3:4". A ratio in a gap between ranges, such as 0.656255, matches no range and
                // falls to else, giving "1:1".
                when (ratio) {
                    in 0.0..0.65625 -> "9:16"
                    in 0.65626..0.875 -> "3:4"
                    in 0.876..1.166 -> "1:1"
                    in 1.167..1.555 -> "4:3"
                    in 1.556..Double.MAX_VALUE -> "16:9"
                    else -> "1:1"
                }
            }
        }

        // Use MediaEncoder for video processing
        Log.d("OpenGLVideoMerger", "Starting merger")
        val encoder = MediaEncoder(editorFragment)
        // encodeBitmap returns false on failure, and that result alone decides whether anything is
        // stored.
        val success = encoder.encodeBitmap(
            croppedBackground,
            videoFile.absolutePath,
            overlayLayout,
            aspectRatio,
            settings.isHintShown,
            resolvedLocation
        )

        // On failure the output file is removed and the editor shows a fixed IOException; no
        // record is stored and no Uri is delivered.
        if (!success) {
            videoFile.delete()
            withContext(Dispatchers.Main) {
                // VideoEncodeFailCoroutine's report: a fixed IOException with no cause.
                editorFragment.showError(java.io.IOException("Error while encoding video"))
            }
            return
        }

        // The file Uri remains the result on Android below 10 or when no MediaStore output could
        // be created.
        var outputUri: Uri = Uri.fromFile(videoFile)
        // On Android 10+ the file is copied into a MediaStore entry
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val pair = MediaStoreHelper.getVideoOutput(VideoFormat.MP4, null)
            if (pair != null) {
                outputUri = pair.uri
                // The copy into the MediaStore entry happens before the temp video files are
                // removed.
                MediaStoreCopier.copy(videoFile, outputUri)
                MediaStoreHelper.deleteVideoTempFiles()
            }
        }

        // The record is stored with media type 1, the same type later passed to handleMergedFile,
        // and with the unfiltered latLng.
        controller.storeMediaRecord(outputUri,
            1,
            category,
            overlayId,
            captureTime,
            latLng,
            null,
            weatherCurrent,
            null,
            places,
            null,
            includeDate,
            includeLocation
        )
        // The pending flag is cleared only after the record has been stored.
        MediaStoreHelper.updateVideoUriIsNotPending(outputUri)

        // UriDeliveryTask reads the Uri through this Ref.ObjectRef holder.
        val ref = Ref.ObjectRef<Uri>()
        ref.element = outputUri
        withContext(Dispatchers.Main) {
            UriDeliveryTask(editorFragment, ref).run()
        }
    }
}
