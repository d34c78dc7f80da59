/*
 * Implements many unrelated callback interfaces in one class, and each callback casts `target` to
 * the one type that callback needs. A handler works only for the callbacks that match its target,
 * and any other call fails with a ClassCastException. In `attachCompleter`, `apply`, `bind` and
 * `handle`, the `kind` fixed at construction picks the branch. The handler holds no state beyond
 * `target` and `kind`. Completers, references, listeners and buffers are stored on the target
 * objects.
 */
package app.feedback

import actions.Action
import adapter.FutureAdapter
import analytics.EventConnector
import android.util.Log
import android.view.MenuItem
import android.view.View
import app.activity.result.ParcelableWrapper
import app.activity.result.ResultCallback
import app.animation.AnimatorUpdateHandler
import app.camera.ui.CameraFragment
import app.camera.ui.CameraFragment5
import app.camera.ui.HomeFragment
import app.camera.ui.SearchFragmentA
import app.social.feed.SocialFeedAdapter
import app.sorting.CameraFragmentCompanion
import app.sorting.ImageSource
import app.sorting.MainFragment
import auth.SignInResult
import auth.internal.AuthTokenProvider
import auth.internal.SignInResultImpl
import binding.ViewBinder
import callbacks.ValueConsumer
import camera.AePreCaptureStep
import camera.CaptureCallback
import camera.CaptureControl
import camera.FlashCaptureTask
import camera.PostCaptureStep
import camera.PrecaptureTask
import camera.ResultListener
import camera.ZslControl
import com.ad.dispatch.FutureFunction
import com.ad.dispatch.FutureUtils
import com.airbnb.lottie.LottieAnimationView
import com.facebook.appevents.ViewListeners
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import completion.Completer
import completion.CompleterResolver
import consent.promptMonetizationConsent
import deferred.DeferredProvider
import deferred.ProviderHandler
import dispatch.TaggedRunnable
import events.EventSink
import futures.ObservableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import listeners.TaggedListener
import logging.Logger
import login.LinkingHandler
import media.CaptionUtil
import media.SampleOutput
import model.Payload
import okhttp3.Call
import okhttp3.EventListener
import parsing.ParsableBuffer
import parsing.SeiConsumer
import preview.PreviewStreamer
import preview.TextureViewPreview
import reader.UserDataReader
import registry.ConnectorHolder
import sessions.ResultCheck
import sessions.SessionEvent
import sessions.SessionEvents
import tasks.ResultContinuation
import timeout.TimeoutResolver
import tokens.TokenHolder
import toolbar.MenuItemClickListener
import transport.PayloadTransformer

// Shared callback object; [kind] selects which behaviour applies to [target].
class CallbackHandler(
    val target: Any,
    val kind: Int,
) : ProviderHandler, ValueConsumer, FutureFunction, CompleterResolver, Continuation<Any?, Any?>,
    SeiConsumer, EventListener.Factory, SuccessContinuation<Any?, Any?>,
    Action, ViewBinder, ResultCallback, MenuItemClickListener,
    PayloadTransformer, MainFragment {

    /**
     * Uses `submitter` as the target with kind 22, so `attachCompleter` submits a still capture
     * through it.
     */
    constructor(task: FlashCaptureTask, submitter: CameraFragmentCompanion) : this(submitter, 22)

    /**
     * Passes the completer to a target-specific async step and returns a descriptive tag. Every
     * kind except 21 leaves completing it to that step. Any kind not listed falls into the final
     * branch and must target a PrecaptureTask.
     */
    override fun attachCompleter(completer: Completer): Any = when (kind) {
        // The preview keeps the completer so that its next frame can resolve it.
        6 -> {
            (target as TextureViewPreview).frameCompleter.set(completer)
            "textureViewImpl_waitForNextFrame"
        }
        18 -> {
            val control = target as CaptureControl
            val runnable = TaggedRunnable(9, control, completer)
            // The work is queued on the control's own executor rather than run on the caller's
            // thread.
            control.executor.execute(runnable)
            "updateSessionConfigAsync"
        }
        20 -> {
            val step = target as AePreCaptureStep
            // Precapture is started before the step's state records that it was triggered.
            step.control.focusControl.startAePrecapture(completer)
            step.state.aePrecaptureTriggered = true
            "AePreCapture"
        }
        21 -> {
            (target as PostCaptureStep).control.focusControl.finishAePrecapture()
            // Precapture finishing is synchronous here, so the completer is resolved at once with
            // null.
            completer.set(null)
            "invokePostCaptureFuture"
        }
        22 -> {
            // The CaptureCallback holds the completer, so the outcome of the submitted capture
            // resolves it.
            val callback = CaptureCallback(completer, 0)
            (target as CameraFragmentCompanion).submit(callback)
            "submitStillCapture"
        }
        // The listener stores the completer and resolves it later.
        24 -> {
            (target as ResultListener).completer = completer
            "waitFor3AResult"
        }
        else -> {
            val task = target as PrecaptureTask
            val runnable = TaggedRunnable(17, task, completer)
            task.executor.execute(runnable)
            "triggerAePrecapture"
        }
    }

    /**
     * The unchecked cast assumes that every element of the reader's outputs array is a
     * SampleOutput.
     */
    override fun consume(presentationTimeUs: Long, buffer: ParsableBuffer) {
        @Suppress("UNCHECKED_CAST")
        CaptionUtil.consume(presentationTimeUs, buffer, (target as UserDataReader).outputs as Array<SampleOutput>)
    }

    /**
     * `result` must be a Payload; null or any other type fails the cast.
     */
    override fun accept(result: Any?) {
        (target as EventSink).send(result as Payload)
    }

    /**
     * Encodes the event to a string with the shared encoder and returns it as UTF-8 bytes. A null
     * result fails the cast.
     */
    override fun transform(result: Any?): Any {
        val event = result as SessionEvent
        val encoded = SessionEvents.SESSION_EVENT_ENCODER.encode(event)
        Log.d("EventGDTLogger", "Session Event Type: SESSION_START")
        return encoded.toByteArray(Charsets.UTF_8)
    }

    /**
     * Kind 5 opens the streamer's session and ignores `result`. Every other kind treats `result`
     * as a flash-required flag.
     */
    override fun apply(result: Any?): ObservableFuture = when (kind) {
        5 -> (target as PreviewStreamer).session.open()
        else -> {
            val flashRequired = result as Boolean?
            val task = target as FlashCaptureTask
            // Null and false both take the immediately completed path.
            if (flashRequired == true) {
                val timeoutNanos = task.timeoutNanos
                val check = ResultCheck(6)
                // Conversion truncates: 2,000,000,000 ns gives 2000 ms, and 1,500,000 ns gives 1
                // ms.
                val timeoutMillis = TimeUnit.NANOSECONDS.toMillis(timeoutNanos)
                val listener = ResultListener(check)
                val control = task.control
                // The listener is registered with the control before anything waits on its future.
                control.addResultListener(listener)
                val runnable = TaggedRunnable(16, control, listener)
                val future = listener.future
                // The tagged runnable runs on the control's executor once the listener's future
                // completes.
                future.delegate.addListener(runnable, control.executor)
                // Wraps the listener's future so that it resolves through the timeout resolver on
                // the task's executor.
                FutureAdapter.getFuture(TimeoutResolver(future, task.executor, timeoutMillis, 1))
            } else {
                // With no flash needed there is nothing to wait for, so an already completed
                // future is returned.
                FutureUtils.COMPLETED
            }
        }
    }

    /**
     * Every call receives the same listener instance, the target.
     */
    override fun create(call: Call): EventListener = target as EventListener

    override fun run() {
        (target as SocialFeedAdapter).refresh()
    }

    /**
     * Ignores `result` and attaches the listener to the activity's content root. `requireActivity`
     * throws if the fragment is not attached.
     */
    override fun onResult(result: Any?) {
        val listener = TaggedListener(24)
        ViewListeners.attach(
            (target as HomeFragment).requireActivity().findViewById<View>(android.R.id.content),
            listener,
        )
    }

    /**
     * Views other than LottieAnimationView are left untouched. Kind 13 wires the handler to a
     * CameraFragment5, and any other kind to a CameraFragment.
     */
    override fun bind(view: View) {
        when (kind) {
            13 -> if (view is LottieAnimationView) {
                // Resets the animation to its first frame before the update handler starts
                // receiving frames.
                view.setFrame(0)
                val handler = AnimatorUpdateHandler(2, view, target as CameraFragment5)
                view.lottieDrawable.animator.addUpdateListener(handler)
            }
            else -> if (view is LottieAnimationView) {
                view.setFrame(0)
                val handler = AnimatorUpdateHandler(3, view, target as CameraFragment)
                view.lottieDrawable.animator.addUpdateListener(handler)
            }
        }
    }

    /**
     * Adds the latest image to the ZSL buffer and skips a null image. An IllegalStateException
     * from acquiring it is logged and dropped.
     */
    override fun onImageAvailable(source: ImageSource) {
        val zslControl = target as ZslControl
        try {
            val image = source.acquireLatestImage()
            if (image != null) {
                zslControl.imageBuffer.add(image)
            }
        } catch (e: IllegalStateException) {
            Logger.warn("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + e.message)
        }
    }

    /**
     * Kind 1 publishes an EventConnector and any other kind publishes an AuthTokenProvider.
     * Storing it in an AtomicReference lets other threads read the value.
     */
    @Suppress("UNCHECKED_CAST")
    override fun handle(provider: DeferredProvider) {
        when (kind) {
            1 -> {
                val connector = provider.get() as EventConnector
                ((target as ConnectorHolder).reference as AtomicReference<Any?>).set(connector)
            }
            else -> {
                val tokenProvider = provider.get() as AuthTokenProvider
                ((target as TokenHolder).reference as AtomicReference<Any?>).set(tokenProvider)
            }
        }
    }

    /**
     * Only the search action is consumed, by popping the back stack. Every other item returns
     * false.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_search -> { (target as SearchFragmentA).requireFragmentManager().popBackStack(); true }
            else -> false
        }
    }

    /**
     * Ignores `result` and wraps the target in an already completed task.
     */
    override fun then(result: Any?): Task<Any?> {
        return Tasks.forResult<Any?>(target as promptMonetizationConsent)
    }

    /**
     * Reading `result.result` throws if the task failed. With no pending credential, the sign-in
     * result is returned as a completed task. Otherwise the credential is linked to the signed-in
     * user, and the link task is continued with a ResultContinuation.
     */
    override fun then(result: Task<Any?>): Any? {
        val handler = target as LinkingHandler
        val signInResult = result.result as SignInResult
        val credential = handler.pendingCredential
        return if (credential == null) {
            Tasks.forResult(signInResult)
        } else {
            (signInResult as SignInResultImpl).user.linkWithCredential(credential)
                .continueWith(ResultContinuation(signInResult, 1))
        }
    }
}
