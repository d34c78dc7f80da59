package launcher

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.util.DataSource
import provider.BoundCamera
import robodevice.CameraFrames
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The device's android.hardware.Camera shutter (Robolectric's shadow leaves the four-callback
 * takePicture native): the JPEG is a frame drawn in the run by robodevice.CameraFrames, from the
 * opened camera's lens, lit by its flash when the flash mode is on.
 */
@Implements(Camera::class)
class CameraFrameShadow : ShadowCamera() {

    @RealObject
    private lateinit var camera: Camera

    @Implementation
    protected fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, postview: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        shutter?.onShutter()
        jpeg?.onPictureTaken(jpeg(camera.parameters.flashMode == Camera.Parameters.FLASH_MODE_ON), camera)
    }

    companion object {
        /** A frame of the last opened camera as JPEG bytes. */
        fun jpeg(flash: Boolean): ByteArray {
            val id = ShadowCamera.getLastOpenedCameraId()
            val info = Camera.CameraInfo().also { Camera.getCameraInfo(id, it) }
            val lens = if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) CameraCharacteristics.LENS_FACING_FRONT else CameraCharacteristics.LENS_FACING_BACK
            return ByteArrayOutputStream().also {
                CameraFrames.capture(BoundCamera(id.toString(), lens), if (flash) 1 else 0).compress(Bitmap.CompressFormat.JPEG, 90, it)
            }.toByteArray()
        }
    }
}

/**
 * The device's MediaRecorder (Robolectric's shadow writes nothing): on stop, the output file gets
 * one camera frame a second recorded (at least one), as concatenated JPEG frames, which the device's
 * MediaMetadataRetriever reads back (length, frame count, a frame a second).
 */
@Implements(MediaRecorder::class)
class VideoRecorderShadow : ShadowMediaRecorder() {
    private var startedAt = 0L

    @Implementation
    override fun start() {
        super.start()
        startedAt = SystemClock.uptimeMillis()
    }

    @Implementation
    override fun stop() {
        super.stop()
        val seconds = maxOf(1L, (SystemClock.uptimeMillis() - startedAt) / 1000)
        val path = outputPath ?: return
        writeVideo(path, List(seconds.toInt()) { CameraFrameShadow.jpeg(false) })
    }
}

/** A video as the device's recorder writes it: [frames] (JPEG, one a second) one after another, read back by MediaMetadataRetriever and played by MediaPlayer. */
fun writeVideo(path: String, frames: List<ByteArray>) {
    File(path).outputStream().use { out -> frames.forEach { out.write(it) } }
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(frames.size * 1000, 0))
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, (frames.size * 1000L).toString())
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, frames.size.toString())
    frames.forEachIndexed { i, jpeg -> ShadowMediaMetadataRetriever.addFrame(path, i * 1_000_000L, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)) }
}
