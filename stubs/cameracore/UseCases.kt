// Stand-in for CameraX's camera-core use cases (renamed in this code as cameracore.*): CameraX isn't
// served. The preview shows frames that the device stand-in makes; a still capture writes such a
// frame as JPEG or PNG to the media store entry that the OutputFileOptions name.
package cameracore

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore
import androidx.camera.view.PreviewView
import cameraimpl.FrozenConfig
import cameraimpl.MutableConfig
import cameraimpl.StillCaptureOptions
import core.OutputFileOptions
import robodevice.CameraFrames
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import provider.BoundCamera

/** A use case that is bound to one camera. */
open class CameraUseCase {
    var camera: BoundCamera? = null
}

class CaptureException(message: String, cause: Throwable? = null) : Exception(message, cause)

/** Picks the camera by lens facing. */
class LensSelector(val filters: LinkedHashSet<cameraimpl.LensFacingFilter>)

class PreviewConfigBuilder(val targetRotation: Int) {
    val mutableConfig = MutableConfig()
    fun buildConfig(): FrozenConfig = FrozenConfig.copyOf(mutableConfig)
}

class PreviewCase(val config: FrozenConfig) : CameraUseCase() {
    var executor: Executor = DEFAULT_EXECUTOR

    /** The preview view draws the camera's frames from now on. */
    fun attachSurfaceProvider(surfaceProvider: PreviewView.SurfaceProvider) {
        surfaceProvider.previewCase = this
    }

    companion object {
        @JvmField
        val DEFAULT_EXECUTOR: Executor = Executors.newSingleThreadExecutor()
    }
}

class StillCaptureBuilder {
    val options = MutableConfig()
    fun build(): StillCapture = StillCapture(FrozenConfig.copyOf(options))
}

class StillCapture(val config: FrozenConfig) : CameraUseCase() {

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: CaptureException)
    }

    class OutputFileResults(val savedUri: Uri?)

    /** Takes a frame and writes it to a new entry of the options' collection, as its MIME type says. */
    fun capture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        val camera = camera
        if (camera == null) {
            executor.execute { callback.onError(CaptureException("Not bound to a valid Camera")) }
            return
        }
        var frame = CameraFrames.capture(camera, config.get(StillCaptureOptions.FLASH_MODE) as Int? ?: 0)
        if (options.metadata.mirrored) {
            frame = Bitmap.createBitmap(frame, 0, 0, frame.width, frame.height, Matrix().apply { preScale(-1f, 1f) }, false)
        }
        val values = ContentValues(options.contentValues)
        val png = values.getAsString(MediaStore.MediaColumns.MIME_TYPE) == "image/png"
        val uri = try {
            val saved = options.contentResolver.insert(options.saveCollection, values)
                ?: throw CaptureException("Failed to insert a MediaStore URI.")
            options.contentResolver.openOutputStream(saved)!!.use {
                frame.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 95, it)
            }
            saved
        } catch (e: Exception) {
            executor.execute { callback.onError(e as? CaptureException ?: CaptureException("Failed to write the image", e)) }
            return
        }
        executor.execute { callback.onImageSaved(OutputFileResults(uri)) }
    }
}

class VideoOutputBuilder(recorder: video.VideoRecorder) {
    val options = MutableConfig().apply { put(OUTPUT, recorder) }

    companion object {
        const val OUTPUT = "camerax.video.VideoCapture.videoOutput"
    }
}
