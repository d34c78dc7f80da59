// Stand-in for CameraX's camera-video Recorder and its recording classes (renamed in this code as
// video.*): CameraX isn't served. A recording writes into a pending media store entry one frame a
// second from the device stand-in (robodevice.CameraFrames), as concatenated JPEG frames rather
// than an MP4 stream, and finalizes when it is closed.
package video

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.core.util.Consumer
import cameracore.CameraUseCase
import cameracore.VideoOutputBuilder
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.Executor
import robodevice.CameraFrames
import videoconfig.VideoCaseConfig

open class RecordEvent

class OutputResults(val uri: Uri)

class FinalizeEvent(val outputResults: OutputResults, val errorCode: Int, val cause: Throwable?) : RecordEvent()

enum class RecorderState { CONFIGURING, PENDING_RECORDING, PENDING_PAUSED, IDLING, RECORDING, PAUSED, STOPPING, RESETTING, ERROR }

enum class VideoQuality {
    STANDARD, HIGH;

    companion object {
        @JvmField
        val ALL = listOf(STANDARD, HIGH)
    }
}

class QualityFallback(val quality: VideoQuality, val rule: Int)

class AudioSpec(val source: Int) {
    class Builder {
        var source = 1
        fun build() = AudioSpec(source)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class VideoSpec(val qualitySelector: Any?, val frameRate: Int, val bitrate: Int, val aspectRatio: Int) {
    class Builder {
        var qualitySelector: Any? = null
        var frameRate = 30
        var bitrate = 0
        var aspectRatio = -1
        fun build() = VideoSpec(qualitySelector, frameRate, bitrate, aspectRatio)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class MediaSpec(val videoSpec: VideoSpec, val audioSpec: AudioSpec, val outputFormat: Int)

/**
 * Neither limit is enforced, so a recording grows until it is closed, whereas CameraX finalizes a
 * recording that reaches its file size limit with an error code.
 */
class MediaStoreOutput(
    val fileSizeLimit: Long,
    val durationLimit: Long,
    val contentResolver: ContentResolver,
    val collectionUri: Uri,
    val contentValues: ContentValues
)

class VideoOutputOptions(val output: MediaStoreOutput) {
    companion object {
        @JvmField
        val DEFAULT_CONTENT_VALUES: ContentValues? = ContentValues()
    }
}

/** A recording that has its output entry open and waits for the recorder to start it. */
class PendingRecord(
    val outputOptions: VideoOutputOptions,
    val executor: Executor,
    val listener: Consumer<RecordEvent>,
    val withAudio: Boolean,
    val recordingId: Long
) {
    var uri: Uri? = null
    var stream: OutputStream? = null

    fun prepare(context: Context) {
        val output = outputOptions.output
        val values = ContentValues(output.contentValues).apply {
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        val inserted = output.contentResolver.insert(output.collectionUri, values)
            ?: throw IOException("Unable to create MediaStore entry by " + output.collectionUri)
        uri = inserted
        stream = output.contentResolver.openOutputStream(inserted) ?: throw IOException("Unable to open " + inserted)
    }

    fun finalize(errorCode: Int, cause: Throwable?) {
        stream?.close()
        stream = null
        uri?.let { outputOptions.output.contentResolver.update(it, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null) }
        val event = FinalizeEvent(OutputResults(uri ?: Uri.EMPTY), errorCode, cause)
        executor.execute { listener.accept(event) }
    }
}

class VideoRecorder(mediaSpec: MediaSpec, val videoEncoderFactory: Any, val audioEncoderFactory: Any) {

    class Source(val value: Any)

    val lock = Any()
    var lastRecordingId = 0L
    var state = RecorderState.IDLING
    var activeRecord: PendingRecord? = null
    var pendingRecord: PendingRecord? = null
    var useCase: CameraUseCase? = null
    val mediaSpecSource = Source(mediaSpec)
    private val handler = Handler(Looper.getMainLooper())
    val sequentialExecutor = Executor { handler.post(it) }

    fun updateState(newState: RecorderState) {
        state = newState
    }

    /** Starts the pending recording: a frame now and then one a second until it is stopped. */
    fun start() {
        val record = synchronized(lock) {
            val pending = pendingRecord ?: return
            pendingRecord = null
            activeRecord = pending
            updateState(RecorderState.RECORDING)
            pending
        }
        writeFrame(record)
    }

    private fun writeFrame(record: PendingRecord) {
        if (activeRecord !== record) return
        val camera = useCase?.camera
        val stream = record.stream
        // Only picture frames are written: withAudio is never read and no sound is recorded,
        // whereas CameraX records audio for a recording started with audio enabled; the
        // VideoSpec's frameRate and bitrate are not read either.
        if (camera != null && stream != null) CameraFrames.capture(camera).compress(Bitmap.CompressFormat.JPEG, 80, stream)
        handler.postDelayed({ writeFrame(record) }, 1000L)
    }

    fun stop(recordingId: Long) {
        val record = synchronized(lock) {
            val active = activeRecord?.takeIf { it.recordingId == recordingId } ?: return
            activeRecord = null
            updateState(RecorderState.IDLING)
            active
        }
        record.finalize(0, null)
    }

    fun failRecording(record: PendingRecord, errorCode: Int, cause: Throwable?) = record.finalize(errorCode, cause)

    companion object {
        @JvmField
        val DEFAULT_ENCODER_FACTORY = Any()

        @JvmStatic
        fun currentValue(source: Source): Any = source.value
    }
}

class RecorderTask(val recorder: VideoRecorder, val kind: Int) : Runnable {
    override fun run() = recorder.start()
}

class ActiveRecording(val recorder: VideoRecorder, val recordingId: Long, val outputOptions: VideoOutputOptions, val failed: Boolean) : AutoCloseable {
    override fun close() {
        if (!failed) recorder.stop(recordingId)
    }
}

class VideoCase(val config: VideoCaseConfig) : CameraUseCase() {
    fun output(): Any? = (config.config.get(VideoOutputBuilder.OUTPUT) as VideoRecorder).also { it.useCase = this }
}
