/*
 * Renders the overlay layout into a bitmap sized to fit the crop rectangle, saves it through
 * VideoTextureController.saveBitmap and hands the result to the editor as file type 0. Progress is
 * shown on the main thread first. Sizing, drawing and saving run on the caller's dispatcher. Every
 * path that passes the start ends on the main thread with either handleMergedFile or a
 * merge_failed error.
 */
package app.video

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.widget.FrameLayout
import app.camera.ui.EditorFragment
import mobi.cylerix.commonjava.math.Rectangle
import geocoding.AddressComponent
import java.io.FileNotFoundException
import mobi.cylerix.photoweather.R
import com.google.android.gms.maps.model.LatLng
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mobi.cylerix.photowheater.data.weather.models.WeatherDataCurrent

internal class SnapshotExportTask(
    private val frameLayout: FrameLayout,
    private val cropRect: Rectangle,
    private val controller: VideoTextureController,
    private val category: String,
    private val overlayId: String,
    private val creationDate: Date,
    private val captureTime: Long,
    private val latLng: LatLng?,
    private val temperature: Int?,
    private val weatherCurrent: WeatherDataCurrent?,
    private val places: List<AddressComponent>,
    private val includeDate: Boolean,
    private val includeLocation: Boolean,
    private val editorFragment: EditorFragment
) {

    suspend fun run() {
        withContext(Dispatchers.Main) {
            ErrorNotifyTask(editorFragment, controller).run()
        }

        val width = frameLayout.measuredWidth.toFloat()
        val height = frameLayout.measuredHeight.toFloat()
        // A zero measured height gives NaN. Any comparison with NaN is false, so the else branch
        // below runs and newHeight becomes NaN, which toInt turns into 0, and the size check then
        // rejects it.
        val ratio =
            if (height == 0f) {
                Float.NaN
            } else {
                width / height
            }
        val newWidth: Float
        val newHeight: Float
        // Fits the layout's ratio inside the crop. Example: a 1000x500 layout (2.0) and an 800x800
        // crop whose aspectRatio() is 1.0 take the else branch, giving 800x400. A relatively
        // narrower layout keeps the crop height instead.
        if (ratio < cropRect.aspectRatio()) {
            newHeight = cropRect.height
            newWidth = ratio * newHeight
        } else {
            newWidth = cropRect.width
            newHeight = newWidth / ratio
        }

        // Sizes are truncated to whole pixels; anything under one pixel aborts with merge_failed
        // before a bitmap is allocated.
        if (newWidth.toInt() <= 0 || newHeight.toInt() <= 0) {
            withContext(Dispatchers.Main) {
                editorFragment.showError(FileNotFoundException(controller.context.getString(R.string.merge_failed)))
            }
            return
        }
        val resultBitmap = Bitmap.createBitmap(
            newWidth.toInt(),
            newHeight.toInt(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(resultBitmap)
        // The layout is drawn scaled from its measured size to the bitmap's.
        canvas.scale(newWidth / width, newHeight / height)
        // The layout's view tree is drawn into the bitmap through the scaled canvas.
        frameLayout.draw(canvas)

        // A null Uri from saveBitmap is treated below as a failed save.
        val mediaUri: Uri? = VideoTextureController.saveBitmap(
            controller,
            resultBitmap,
            category,
            overlayId,
            creationDate,
            captureTime,
            latLng,
            temperature,
            weatherCurrent,
            places,
            includeDate,
            includeLocation
        )
        withContext(Dispatchers.Main) {
            // As LoadUriCoroutine: the saved file goes to the editor, a failed save becomes its error.
            if (mediaUri != null) editorFragment.handleMergedFile(0, mediaUri)
            else editorFragment.showError(FileNotFoundException(controller.context.getString(R.string.merge_failed)))
        }
    }
}
