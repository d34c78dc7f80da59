/*
 * Glide listener that starts the video export once the background bitmap has loaded, or shows the
 * load error in the editor. Its constructor carries the values OpenGlVideoExportTask needs and
 * passes them through unchanged, with the loaded image as the background.
 */
package app.video

import android.graphics.Bitmap
import android.widget.FrameLayout
import app.camera.ui.EditorFragment
import mobi.cylerix.commonjava.math.Rectangle as CropRect
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import mobi.cylerix.photowheater.data.weather.models.WeatherDataCurrent

internal class SnapshotLoadListener(
    private val editorFragment: EditorFragment,
    private val controller: VideoTextureController,
    private val latLng: LatLng?,
    private val cropRect: CropRect,
    private val frameLayout: FrameLayout,
    private val category: String,
    private val overlayId: String,
    private val captureTime: Long,
    private val weatherCurrent: WeatherDataCurrent?,
    private val places: List<*>?,
    private val includeDate: Boolean,
    private val includeLocation: Boolean
) : RequestListener<Bitmap> {

    override fun onResourceReady(
        image: Bitmap,
        model: Any,
        target: Target<Bitmap>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        val exportTask = OpenGlVideoExportTask(
            editorFragment,
            controller,
            latLng,
            image,
            cropRect,
            frameLayout,
            category,
            overlayId,
            captureTime,
            weatherCurrent,
            places,
            includeDate,
            includeLocation
        )
        // The export runs on Dispatchers.IO in GlobalScope, so it is not tied to the editor's
        // lifecycle; the task switches to Main itself for UI calls.
        GlobalScope.launch(Dispatchers.IO) {
            exportTask.run()
        }
        // Returning true tells Glide the resource is handled, so the target's own onResourceReady
        // is not called.
        return true
    }

    override fun onLoadFailed(exception: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
        // A null exception shows nothing; returning true again keeps Glide from calling the
        // target's onLoadFailed.
        if (exception != null) {
            // FailCoroutine's report: the editor shows the exception.
            GlobalScope.launch(Dispatchers.Main) {
                editorFragment.showError(exception)
            }
        }
        return true
    }
}
