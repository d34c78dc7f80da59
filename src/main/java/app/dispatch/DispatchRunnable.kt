/*
 * Defers an operation that takes up to four arguments until something runs it. The int in `kind`
 * selects one of twenty-six handlers. Each handler casts `target`, `first`, `second` and `third`
 * to its own types, and the meaning of each slot changes from one kind to the next. Some handlers
 * only forward the arguments to a single call. Others do real work: releasing an AudioTrack,
 * querying billing details through a reflective proxy, scheduling transport events, predicting
 * click events, submitting capture requests, writing user metadata files, rescheduling work and
 * releasing a preview surface. The caller must pass objects whose types match the chosen kind, or
 * the cast fails with ClassCastException.
 */
package app.dispatch

import dialogs.BindingObserver
import dialogs.CaptureConfig
import dialogs.SurfaceRequest
import android.app.Activity
import android.content.Context
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.AudioTrack
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.Surface
import android.view.ViewGroup
import android.widget.ImageView
import androidx.work.impl.WorkDatabase
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.adview.AppLovinFullscreenAdViewObserver
import com.applovin.impl.c5_2
import com.applovin.impl.fc_2
import com.applovin.impl.ka_2
import com.applovin.impl.la_2
import com.applovin.impl.sb_2
import com.applovin.impl.sdk.utils.ImageViewUtils
import com.applovin.sdk.AppLovinAd
import com.facebook.internal.K_2
import com.inmobi.commons.core.configs.AdConfig
import com.inmobi.media.C7_2
import com.inmobi.media.Mc_2
import com.inmobi.media.N4_2
import com.inmobi.media.Nc_2
import com.inmobi.media.f6
import com.inmobi.media.m6_2
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import app.camera.ui.CameraFragment5
import work.BindingSource
import work.WorkId
import audio.AudioTrackConfig
import audio.AudioTrackReleaser
import handlers.HandlerTask
import billing.BillingInvocationHandler
import billing.ProductDetailsClient
import billing.ProductType
import billing.ReflectionUtils
import billing.SkuDetailsClient
import safety.CrashGuard
import transport.TransportContext
import transport.TransportEvent
import callbacks.ScheduleCallback
import scheduler.EventScheduler
import runtime.DecoratingBackend
import store.EventStore
import tasks.CallbackTask
import suggestions.ClickPredictionListener
import suggestions.PredictionHistory
import suggestions.SuggestionUtils
import ml.ModelManager
import ml.ModelTask
import session.CaptureSubmitter
import requests.CaptureRequestSender
import futures.Completer
import futures.SafeFuture
import persist.MetadataStore
import persist.UserIdJson
import io.StreamUtils
import metadata.CameraBinding
import workers.WorkScheduler
import workers.WorkerUtils
import config.WorkConfig
import logging.AppLog
import preview.TexturePreview
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.lang.reflect.Proxy
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicMarkableReference
import org.json.JSONObject

/**
 * Runs one of several deferred operations; [kind] selects which one and how
 * [target], [first], [second] and [third] are interpreted.
 */
class DispatchRunnable(@JvmField val target: Any?, @JvmField val first: Any?, @JvmField val second: Any?, @JvmField val third: Any?, @JvmField val kind: Int) : Runnable {
    /**
     * Kinds 0 through 24 each have their own branch. Every other value falls through to `run_25`.
     */
    override fun run() {
    when (this.kind) {
        0 -> run_0()
        1 -> run_1()
        2 -> run_2()
        3 -> run_3()
        4 -> run_4()
        5 -> run_5()
        6 -> run_6()
        7 -> run_7()
        8 -> run_8()
        9 -> run_9()
        10 -> run_10()
        11 -> run_11()
        12 -> run_12()
        13 -> run_13()
        14 -> run_14()
        15 -> run_15()
        16 -> run_16()
        17 -> run_17()
        18 -> run_18()
        19 -> run_19()
        20 -> run_20()
        21 -> run_21()
        22 -> run_22()
        23 -> run_23()
        24 -> run_24()
        else -> run_25()
    }
}

/**
 * Kinds 0, 1 and 2 pass the session, request and result to the wrapped camera capture callback.
 */
private fun run_0() {
    val wrapper = this.target as CaptureCallbackWrapper
    (wrapper.callback as CameraCaptureSession.CaptureCallback).onCaptureCompleted(this.first as CameraCaptureSession, this.second as CaptureRequest, this.third as TotalCaptureResult)
}

private fun run_1() {
    val wrapper = this.target as CaptureCallbackWrapper
    (wrapper.callback as CameraCaptureSession.CaptureCallback).onCaptureProgressed(this.first as CameraCaptureSession, this.second as CaptureRequest, this.third as CaptureResult)
}

private fun run_2() {
    val wrapper = this.target as CaptureCallbackWrapper
    (wrapper.callback as CameraCaptureSession.CaptureCallback).onCaptureFailed(this.first as CameraCaptureSession, this.second as CaptureRequest, this.third as CaptureFailure)
}

/**
 * Flushes and releases the track, then does its cleanup even if the release throws.
 */
private fun run_3() {
    val audioTrack = this.target as AudioTrack
    val listener = this.first as AudioListener?
    val handler = this.second as Handler
    val config = this.third as AudioTrackConfig
    try {
        audioTrack.flush()
        audioTrack.release()
    } finally {
        // The listener is notified only when one is present and the handler's looper thread is
        // still alive, so nothing is posted to a dead thread.
        if (listener != null && handler.looper.thread.isAlive) {
            handler.post(HandlerTask(6, listener, config))
        }
        // The pending count is decremented under a shared lock. For example, with two releases
        // pending, the first brings the count from 2 to 1 and leaves the executor running, and the
        // second brings it to 0.
        synchronized(AudioTrackReleaser.releaseLock) {
            // The shared release executor is shut down once the last pending release finishes.
            if (--AudioTrackReleaser.pendingReleaseCount == 0) {
                AudioTrackReleaser.releaseExecutor!!.shutdown()
                AudioTrackReleaser.releaseExecutor = null
            }
        }
    }
}

/**
 * Queries SKU details through the billing client by reflection and reports the outcome to
 * `completionHandler` through a proxy listener.
 */
private fun run_4() {
    val client = this.target as SkuDetailsClient
    val completionHandler = this.first as Runnable
    val skuType = this.second as ProductType
    val skuIds = this.third as ArrayList<Any?>
    // When CrashGuard has disabled this class, the method returns without querying and without
    // calling the completion handler.
    if (CrashGuard.isDisabled(SkuDetailsClient::class.java)) {
        return
    }
    try {
        // Builds a dynamic proxy that implements the listener interface loaded at runtime, so the
        // billing callback is routed into BillingInvocationHandler.
        val newProxyInstance = Proxy.newProxyInstance(client.listenerClass.getClassLoader(), arrayOf(client.listenerClass), BillingInvocationHandler(client, completionHandler))
        val params = client.paramsBuilder.build(skuType, skuIds)
        val clientClass = client.clientClass
        val queryMethod = client.querySkuDetailsMethod
        var billingClient: Any? = null
        // If fetching the client throws, the error goes to CrashGuard and the query still runs
        // with a null receiver.
        if (!CrashGuard.isDisabled(client)) {
            try {
                billingClient = client.billingClient
            } catch (th: Throwable) {
                CrashGuard.handleThrowable(client, th)
            }
        }
        ReflectionUtils.invokeMethod(clientClass, billingClient, queryMethod, params, newProxyInstance)
    } catch (th: Throwable) {
        // Any failure while building or invoking the query is sent to CrashGuard at class level
        // instead of propagating.
        CrashGuard.handleThrowable(SkuDetailsClient::class.java, th)
    }
}

/**
 * Does the same as the SKU query, except that the handler gets the completion callback wrapped in
 * an array.
 */
private fun run_5() {
    val client = this.target as ProductDetailsClient
    val completionHandler = this.first as Runnable
    val productType = this.second as ProductType
    val productIds = this.third as ArrayList<Any?>
    if (CrashGuard.isDisabled(ProductDetailsClient::class.java)) {
        return
    }
    try {
        val newProxyInstance = Proxy.newProxyInstance(client.listenerClass.getClassLoader(), arrayOf(client.listenerClass), BillingInvocationHandler(client, arrayOf<Any?>(completionHandler)))
        val params = client.buildQueryParams(productType, productIds)
        // Null query parameters skip the query completely, and the completion handler is not
        // called.
        if (params != null) {
            val clientClass = client.clientClass
            val queryMethod = client.queryProductDetailsMethod
            var billingClient: Any? = null
            if (!CrashGuard.isDisabled(client)) {
                try {
                    billingClient = client.billingClient
                } catch (th: Throwable) {
                    CrashGuard.handleThrowable(client, th)
                }
            }
            ReflectionUtils.invokeMethod(clientClass, billingClient, queryMethod, params, newProxyInstance)
        }
    } catch (th: Throwable) {
        CrashGuard.handleThrowable(ProductDetailsClient::class.java, th)
    }
}

private fun run_6() {
    (this.target as BindingObserver).observe(this.first as BindingSource, this.second as Executor, this.third as CameraFragment5?)
}

/**
 * Looks up the backend for the event's context by name, decorates the event, and stores it in a
 * critical section. It reports success to the callback with null and failure with an exception.
 */
private fun run_7() {
    val transportContext = this.first as TransportContext
    val backendName = transportContext.backendName
    val callback = this.second as ScheduleCallback
    val event = this.third as TransportEvent
    val scheduler = this.target as EventScheduler
    val logger = EventScheduler.logger
    try {
        val backend = scheduler.backendRegistry.get(backendName)
        // An unregistered backend name is logged and reported as an IllegalArgumentException.
        // Nothing is stored.
        if (backend == null) {
            val format = String.format("Transport backend '%s' is not registered", *arrayOf(backendName))
            logger.warning(format)
            callback.onSchedule(IllegalArgumentException(format))
            return
        }
        // Persistence runs inside the store's critical section as a CallbackTask of kind 2.
        val decoratedEvent = (backend as DecoratingBackend).decorate(event)
        (scheduler.guard as EventStore).runCriticalSection(CallbackTask(scheduler, transportContext, decoratedEvent, 2))
        callback.onSchedule(null)
    } catch (e: Exception) {
        // Any exception from the lookup, the decoration or the store is logged and passed to the
        // callback.
        logger.warning("Error scheduling event " + e.message)
        callback.onSchedule(e)
    }
}

/**
 * Predicts an app event for a clicked view from its JSON view data, its button text and the
 * lowercased app name, and records the prediction under `pathID`.
 */
private fun run_8() {
    val viewData = this.target as JSONObject
    val buttonText = this.first as String
    val listener = this.second as ClickPredictionListener
    val pathID = this.third as String
    if (CrashGuard.isDisabled(ClickPredictionListener::class.java)) {
        return
    }
    try {
        try {
            val appName = K_2.n(com.facebook.x_2.a()) as String
            val lowerCase = appName.lowercase(Locale.getDefault())
            val denseFeatures = SuggestionUtils.denseFeatures(lowerCase, viewData)
            val textFeature: String = SuggestionUtils.textFeature(buttonText, listener.screenName, lowerCase)
            // With no dense features there is nothing to predict, so the method returns without
            // recording anything.
            if (denseFeatures == null) {
                return
            }
            val predictions = ModelManager.predict(ModelTask.MTML_APP_EVENT_PREDICTION, arrayOf(denseFeatures), arrayOf(textFeature))
            if (predictions != null) {
                // Only the first prediction is used. It is recorded whatever its value.
                val predictedEvent = predictions[0]
                PredictionHistory.addPrediction(pathID, predictedEvent)
                // A prediction of "other" is recorded but not processed further.
                if (predictedEvent != "other") {
                    ClickPredictionListener.predictedViews
                    SuggestionUtils.processPrediction(predictedEvent, buttonText, denseFeatures)
                }
            }
        } catch (e: Exception) {
        }
    } catch (th: Throwable) {
        CrashGuard.handleThrowable(ClickPredictionListener::class.java, th)
    }
}

/**
 * Submits the capture config with its map to the pipeline, and completes the completer with null
 * on success or with the exception on failure.
 */
private fun run_9() {
    val map = this.second as Map<Any?, Any?>
    val captureConfig = this.first as CaptureConfig
    val pendingResults = this.third as Completer
    val submitter = this.target as CaptureSubmitter
    try {
        submitter.pipeline.submit(captureConfig, map)
        pendingResults.set(null)
    } catch (e: RuntimeException) {
        // Only RuntimeException is routed to the completer. Any other Throwable propagates, and
        // the completer is left incomplete.
        pendingResults.setException(e)
    }
}

/**
 * Does the same as kind 9 for a request sender's pipeline.
 */
private fun run_10() {
    val map = this.second as Map<Any?, Any?>
    val captureConfig = this.first as CaptureConfig
    val pendingResults = this.third as Completer
    val sender = this.target as CaptureRequestSender
    try {
        sender.pipeline.submit(captureConfig, map)
        pendingResults.set(null)
    } catch (e: RuntimeException) {
        pendingResults.setException(e)
    }
}

/**
 * Persists session metadata under the session id held in `first`.
 */
private fun run_11() {
    val cameraBinding = this.target as CameraBinding
    // The user-id file is written only while the binding holds a non-null user id.
    val readReference = (cameraBinding.userIdReference as AtomicMarkableReference<*>).getReference() as String?
    val str = this.first as String
    val store = cameraBinding.metadataStore as MetadataStore
    if (readReference != null) {
        val userId = (cameraBinding.userIdReference as AtomicMarkableReference<*>).getReference() as String?
        val file: File = store.fileStore.sessionFile(str, "user-data")
        // Starts as null so the finally block can close quietly even when opening the file failed.
        var bufferedWriter: BufferedWriter? = null
        try {
            try {
                val json = UserIdJson()
                json.put("userId", userId)
                val serialized = json.toString()
                // Opening the file replaces any earlier user-data content for this session.
                bufferedWriter = BufferedWriter(OutputStreamWriter(FileOutputStream(file), MetadataStore.charset))
                bufferedWriter.write(serialized)
                bufferedWriter.flush()
            } catch (e: Exception) {
                // A serialization or I/O error is only logged, and the keys and entries below are
                // still written.
                Log.w("FirebaseCrashlytics", "Error serializing user metadata.", e)
            }
        } finally {
            StreamUtils.closeQuietly(bufferedWriter, "Failed to close user metadata file.")
        }
    }
    val map = this.second as Map<Any?, Any?>
    // An empty key map is skipped, so nothing is written for it.
    if (!map.isEmpty()) {
        store.writeKeys(str, map, false)
    }
    val list = this.third as List<Any?>
    // An empty entry list returns early, so nothing is written for it.
    if (list.isEmpty()) {
        return
    }
    store.writeEntries(str, list)
}

/**
 * Kinds 12 through 22 and kind 24 pass their four slots straight to a single static call.
 */
private fun run_12() {
    c5_2.b(this.target as c5_2, this.first as com.applovin.impl.adview.a_2, this.second as Activity, this.third as String)
}

private fun run_13() {
    fc_2.H(this.target as AppLovinAdViewEventListener, this.first as AppLovinAd, this.second as AppLovinAdView, this.third as AppLovinAdViewDisplayErrorCode)
}

private fun run_14() {
    la_2.b(this.target as la_2, this.first as ka_2, this.second, this.third as List<Any?>)
}

/**
 * Unlike the other forwarders, this one passes the slots in the order second, third, first.
 */
private fun run_15() {
    sb_2.a(this.target as sb_2, this.second as Context, this.third as AppLovinFullscreenAdViewObserver, this.first as ViewGroup)
}

private fun run_16() {
    val sdkTarget = this.target as com.applovin.impl.sdk.c_2
    val file = this.first as File
    com.applovin.impl.sdk.c_2.b(sdkTarget, file, this.second as com.applovin.impl.sdk.c_2.c_3, this.third as com.applovin.impl.sdk.c_2.a_2)
}

private fun run_17() {
    ImageViewUtils.d(this.target as com.applovin.impl.sdk.j_2, this.first as String, this.second as ImageView, this.third as Uri)
}

private fun run_18() {
    val applovinTarget = this.target as com.applovin.impl.v_2
    com.applovin.impl.v_2.a(applovinTarget, this.first as com.applovin.impl.v_2.b, this.second as String, this.third as String)
}

private fun run_19() {
    com.batch.android.q.f_2.a(this.target as com.batch.android.q.f_2, this.first as com.batch.android.e1.d_2, this.second as String, this.third as List<Any?>)
}

/**
 * Here `target` holds a String, not an object.
 */
private fun run_20() {
    C7_2.a(this.target as String, this.first as C7_2, this.second as JSONObject, this.third as String)
}

private fun run_21() {
    Mc_2.b(this.target as com.inmobi.media.h_2, this.first as AdConfig, this.second as Nc_2, this.third as N4_2)
}

private fun run_22() {
    m6_2.a(this.target as m6_2, this.first as Context, this.second as String, this.third as f6)
}

/**
 * Cancels the work spec id in every scheduler, then schedules again through the same list using
 * the config and the database.
 */
private fun run_23() {
    val list = this.target as List<WorkScheduler>
    for (scheduler in list) {
        scheduler.cancel((this.first as WorkId).specId)
    }
    WorkerUtils.schedule(this.second as WorkConfig, this.third as WorkDatabase, list)
}

private fun run_24() {
    InMobiSdk.a(this.target as Context, this.first as SdkInitializationListener, this.second as String, this.third as JSONObject)
}

/**
 * Releases a preview surface once it is no longer in use and clears the preview state that belongs
 * to that release.
 */
private fun run_25() {
    val preview = this.target as TexturePreview
    AppLog.debug("TextureViewImpl", "Safe to release surface.")
    val releaseNotifier = preview.releaseNotifier
    // The notifier fires at most once, because it is cleared right after it fires.
    if (releaseNotifier != null) {
        releaseNotifier.fire()
        preview.releaseNotifier = null
    }
    (this.first as Surface).release()
    // Fields are cleared only when they still hold the same instances captured for this release,
    // compared by identity. A newer future or request set in the meantime is left in place.
    if (preview.releaseFuture === this.second as SafeFuture?) {
        preview.releaseFuture = null
    }
    if (preview.surfaceRequest === this.third as SurfaceRequest?) {
        preview.surfaceRequest = null
    }
}
}
