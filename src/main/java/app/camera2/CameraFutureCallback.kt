/*
 * Adapts one pair of untyped slots, body and contentType, to three roles: an HTTP or upload body,
 * and a callback for a camera configuration future. Each secondary constructor fills the slots
 * with a different pair. Each interface method casts the slots to the types its role needs, so an
 * instance only works for the methods that match the constructor that built it. Any other call
 * fails at the cast with a ClassCastException.
 */
package app.camera2

import android.media.MediaCodec
import android.os.Build
import app.camera.CameraImpl
import app.camera.CaptureSession
import app.camera.config.SessionSettings
import app.camera.config.SurfaceClosedError
import app.collect.Lists
import app.collect.ValueList
import app.database.DatabaseContext
import app.eventing.EventTarget
import app.executors.CameraExecutors
import app.futures.ResultCallback
import app.http.HttpRequest
import app.http.RequestBody
import app.proto.Logger
import app.runtime.ActionTask
import app.runtime.PatternFactory
import app.shared.StateError
import app.upload.UploadContent
import java.io.IOException
import java.io.OutputStream
import java.util.Base64
import java.util.concurrent.CancellationException
import kotlin.text.r_2

/**
 * The constructor is private, so every instance comes from a secondary constructor, and the slots'
 * meaning follows from which one was used.
 */
class CameraFutureCallback private constructor(
    @JvmField val body: Any?,
    @JvmField val contentType: Any?
) : RequestBody, UploadContent, ResultCallback<Void?> {

    constructor(context: DatabaseContext) : this(
        context.eventTarget as EventTarget,
        context.getLogger("EventRaiser")
    )

    constructor(cryptoInfo: MediaCodec.CryptoInfo) : this(cryptoInfo, PatternFactory.create())

    constructor(request: HttpRequest, callback: Function1<*, *>) : this(request as Any?, callback as Any?)

    constructor(list: ValueList, tracks: IntArray) : this(Lists.copyOf(list) as Any?, tracks as Any?)

    /**
     * The arguments are swapped on purpose: the session goes into body and the camera into
     * contentType, which is the layout onFailure and onSuccess cast against.
     */
    constructor(camera: CameraImpl, session: CaptureSession) : this(session, camera)

    constructor(data: ByteArray, contentType: String) : this(data as Any?, contentType as Any?)

    @Throws(IOException::class)
    override fun writeTo(stream: OutputStream) {
        stream.write(body as ByteArray)
    }

    override fun getContentType(): String {
        return contentType as String
    }

    /**
     * A closed surface is handled apart from other errors. The callback finds the first active
     * config that uses that surface and posts its error listener, if there is one, to the main
     * thread. The camera's state is not touched on that path.
     */
    override fun onFailure(e: Throwable) {
        var closedSettings: SessionSettings? = null
        if (e is SurfaceClosedError) {
            val camera = contentType as CameraImpl
            val surface = e.surface
            @Suppress("UNCHECKED_CAST")
            for (settings in camera.attachState.activeConfigs() as Collection<SessionSettings>) {
                if (settings.getSurfaces().contains(surface)) {
                    closedSettings = settings
                    // Stopping at the first match means only one config's listener is notified,
                    // even if several share the surface.
                    break
                }
            }
            if (closedSettings != null) {
                val executor = CameraExecutors.mainThread()
                val errorListener = closedSettings.errorListener
                if (errorListener != null) {
                    camera.debugLog("Posting surface closed", Throwable())
                    executor.execute(ActionTask(12, errorListener, closedSettings))
                }
            }
            return
        }
        if (e is CancellationException) {
            (contentType as CameraImpl).debugLog("Unable to configure camera cancelled", null)
            return
        }
        if ((contentType as CameraImpl).state == 9) {
            (contentType as CameraImpl).setState(9, StateError(4, e), true)
        }
        Logger.error("Camera2CameraImpl", "Unable to configure camera " + (contentType as CameraImpl), e)
        val camera = contentType as CameraImpl
        // The identity check resets the capture session only if it is still the one this callback
        // was built for, so a newer session is never torn down.
        if (camera.captureSession === body as CaptureSession) {
            camera.resetCaptureSession()
        }
    }

    override fun onSuccess(result: Void?) {
        val camera = contentType as CameraImpl
        // The state moves to 10 only when both conditions hold; in every other case a success does
        // nothing.
        if (camera.deviceStatus.code == 2 && camera.state == 9) {
            (contentType as CameraImpl).moveToState(10)
        }
    }

    /**
     * Bodies over 5000 bytes are never printed. Non-JSON bodies are shown as Base64 on API 26 and
     * above, where java.util.Base64 exists. Anything else is decoded as text. Any exception is
     * caught and returned as a message. For example, a 6000-byte body gives the "too large" text.
     */
    override fun describeBody(): String {
        val bytes = body as ByteArray
        return try {
            if (bytes.size > 5000) {
                "Request body too large to print."
            } else if (!r_2.n(contentType as String, "application/json", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val encoded = Base64.getEncoder().encodeToString(bytes)
                "Binary data: $encoded"
            } else {
                String(bytes, kotlin.text.b.b)
            }
        } catch (e: Exception) {
            "Error while printing request body: ${e.message}"
        }
    }
}
