/*
 * Re-encodes an existing video, named by fileUrl, with the overlay layout into a new MP4 and
 * delivers its Uri to the editor. The path resolved from the Uri feeds MediaEncoder.encodeVideo,
 * which writes the legacy video file. On Android 10+ that file is copied into a MediaStore entry.
 * The media record is then stored, the pending flag cleared and the Uri handed over on the main
 * thread.
 */
package app.video

import android.net.Uri
import android.os.Build
import android.widget.FrameLayout
import app.camera.ui.EditorFragment
import app.media.store.MediaStoreCopier
import app.media.store.MediaStoreHelper
import app.media.store.VideoFormat
import app.photo.filters.SettingsStore
import com.google.android.gms.maps.model.LatLng
import geocoding.AddressComponent
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mobi.cylerix.photowheater.data.weather.models.WeatherDataCurrent

internal class VideoExportTask(
    private val controller: VideoTextureController,
    private val fileUrl: String,
    private val latLng: LatLng?,
    private val editorFragment: EditorFragment,
    private val frameLayout: FrameLayout,
    private val aspectRatio: String,
    private val category: String,
    private val overlayId: String,
    private val captureTime: Long,
    private val temperature: Int?,
    private val weatherCurrent: WeatherDataCurrent?,
    private val places: List<AddressComponent>?,
    private val includeDate: Boolean,
    private val includeLocation: Boolean
) {

    suspend fun run() {
        val uri = Uri.parse(fileUrl)
        // fileUrl must resolve to a path: a null result makes the !! below throw, unless no legacy
        // file exists, in which case the task returns first.
        val filePath =
            controller.resolveMediaPath(uri)?.toString()
        val videoFile: File = MediaStoreHelper.getLegacyVideoFile() ?: return
        val autoSaveEnabled = (controller.settings as SettingsStore).isAutoSaveEnabled
        // Only the encoder's location depends on auto-save; the stored record keeps latLng.
        val resolvedLocation = if (autoSaveEnabled) latLng else null

        val rawPath = filePath!!
        val outPath = videoFile.absolutePath
        val encoder = MediaEncoder(editorFragment)
        // Both the hint setting and controller.autoPlay are passed through to the encoder.
        val success = encoder.encodeVideo(
            rawPath,
            outPath,
            frameLayout,
            aspectRatio,
            (controller.settings as SettingsStore).isHintShown,
            controller.autoPlay,
            resolvedLocation
        )

        // On failure the output file is deleted and the task ends with no record stored and no Uri
        // delivered.
        if (!success) {
            videoFile.delete()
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
                MediaStoreCopier.copy(videoFile, outputUri)
                MediaStoreHelper.deleteVideoTempFiles()
            }
        }

        // The legacy file path is stored with the record even when outputUri points to the
        // MediaStore copy.
        val absolutePath = videoFile.toString()
        controller.storeMediaRecord(outputUri,
            1,
            category,
            overlayId,
            captureTime,
            latLng,
            temperature,
            weatherCurrent,
            places,
            null,
            absolutePath,
            includeDate,
            includeLocation
        )
        // The pending flag is cleared only after the record has been stored.
        MediaStoreHelper.updateVideoUriIsNotPending(outputUri)

        // UriDeliveryTask2 reads the Uri from this Ref.ObjectRef holder on the main thread.
        val ref = Ref.ObjectRef<Uri>()
        ref.element = outputUri
        withContext(Dispatchers.Main) {
            UriDeliveryTask2(editorFragment, ref).run()
        }
    }
}
