/*
 * Defers a callback that carries one int code and one payload until something runs it, typically
 * on another thread or executor. The int in `kind` picks which of twelve handlers `run` calls.
 * Each handler casts `target` and `payload` to the types it expects and forwards `code` to the
 * matching listener or registry. Because every branch casts without checking, the values given to
 * the constructor must match the types that the chosen `kind` expects, or `run` throws
 * ClassCastException.
 */
package app.dispatch

import android.content.Intent
import android.content.IntentSender
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacer
import com.inmobi.media.y1_2
import com.inmobi.media.ya_2
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArraySet
import app.social.feed.SocialFeedAdapter
import feed.ItemChangePayload
import feed.FeedItem
import delivery.ResultDispatcher
import stream.StreamListener
import net.StreamCallback
import holder.ResultHolder
import result.ResultRegistry
import component.ComponentResultRegistry
import listeners.ListenerHolder
import listeners.ListenerEvent
import imaging.CaptureListener
import imaging.CaptureOutput
import imaging.CaptureError

/**
 * Runs one of several deferred callbacks that carry an int [code]; [kind] selects which one.
 */
class CallbackRunnable(@JvmField val target: Any?, @JvmField val code: Int, @JvmField val payload: Any?, @JvmField val kind: Int) : java.lang.Runnable {
    /**
     * Takes the same four values with `payload` before `code`, and passes them on in
     * primary-constructor order, so both argument orders build the same object.
     */
    constructor(target: Any?, payload: Any?, code: Int, kind: Int) : this(target, code, payload, kind)

    /**
     * Kinds 0 through 10 each have their own branch. Every other value, including negative
     * numbers, falls through to `run_11`.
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
            else -> run_11()
        }
    }

    /**
     * Passes `code` on as the sequence id of the aborted capture sequence.
     */
    private fun run_0() {
        val wrapper = this.target as CaptureCallbackWrapper
        val session = this.payload as CameraCaptureSession
        (wrapper.callback as CameraCaptureSession.CaptureCallback).onCaptureSequenceAborted(session, this.code)
    }

    /**
     * Passes `code` on as the camera device error code.
     */
    private fun run_1() {
        val wrapper = this.target as StateCallbackWrapper
        val device = this.payload as CameraDevice
        (wrapper.callback as CameraDevice.StateCallback).onError(device, this.code)
    }

    private fun run_2() {
        val dispatcher = this.target as ResultDispatcher
        val serializable = this.payload as Serializable
        dispatcher.receiver.deliver(this.code, serializable)
    }

    /**
     * Logs the listener's class name, its identity hash in hex, `code` and the message, then
     * routes the message by `code`.
     */
    private fun run_3() {
        val listener = (this.target as StreamCallback).listener as StreamListener
        val simpleName = listener.javaClass.simpleName
        val iIdentityHashCode = System.identityHashCode(listener)
        val message = this.payload as com.google.protobuf.a_2
        com.facebook.appevents.m.d(1, simpleName, "(%x) Stream received (%s): %s", iIdentityHashCode, this.code, message)
        // Only a code of exactly 1 counts as the first message. Every other value, including 0 and
        // negative values, goes to `onNextMessage`.
        if (this.code == 1) {
            listener.onFirstMessage(message)
        } else {
            listener.onNextMessage(message)
        }
    }

    private fun run_4() {
        val collection = this.payload as Collection<*>
        MaxAdPlacer.b(this.target as MaxAdPlacer, this.code, collection)
    }

    private fun run_5() {
        val adMetaInfo = this.payload as ya_2
        y1_2.a(this.target as y1_2, adMetaInfo, this.code)
    }

    /**
     * Delivers a result that arrives by request code, or parks it until a callback is registered.
     */
    private fun run_6() {
        val result = (this.payload as ResultHolder).value as Serializable
        val registry: ResultRegistry = this.target as ComponentResultRegistry
        val key = registry.keysByRequestCode.get(this.code) as String?
        if (key == null) {
            return
        }
        val entry = registry.callbacksByKey.get(key) as result.CallbackAndContract?
        val callback = entry?.callback
        // With no callback registered, the parsed result goes into parsedPendingResults and
        // replaces any raw copy under the same key.
        if (callback == null) {
            registry.pendingResults.remove(key)
            registry.parsedPendingResults.put(key, result)
            return
        }
        // The callback runs only when the key was still in `launchedKeys`, and removing it here
        // uses it up. If the same request code arrives twice, the second delivery finds the key
        // gone and is dropped.
        if (registry.launchedKeys.remove(key)) {
            callback.onResult(result)
        }
    }

    private fun run_7() {
        val intentSender = this.payload as IntentSender.SendIntentException
        // Wraps the send failure in an Intent under the intent-sender-request action, so the
        // registry can hand it to the waiting contract like any other result.
        val intentExtra = Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", intentSender)
        (this.target as ComponentResultRegistry).dispatchResult(this.code, 0, intentExtra)
    }

    /**
     * Rebuilds the changed feed item as a partial-change payload instead of triggering a full
     * rebind.
     */
    private fun run_8() {
        // The adapter position is `code` plus one. For example, a code of 3 refreshes adapter
        // position 4.
        val changePayload = ItemChangePayload(this.payload as FeedItem)
        (this.target as SocialFeedAdapter).notifyItemChanged(this.code + 1, changePayload)
    }

    /**
     * Fans one event out to every holder in the set. Iterating a CopyOnWriteArraySet walks a
     * snapshot, so listeners may add or remove holders during the loop.
     */
    private fun run_9() {
        for (holder in this.target as CopyOnWriteArraySet<ListenerHolder>) {
            // Released holders are skipped completely: they get no flag, no flush mark and no
            // event.
            if (!holder.released) {
                // A code of -1 means the event carries no flag to record.
                if (this.code != -1) {
                    holder.flags.add(this.code)
                }
                // The holder is marked for flushing before its listener is invoked.
                holder.pendingFlush = true
                (this.payload as ListenerEvent).invoke(holder.listener)
            }
        }
    }

    /**
     * Passes `code` and the capture output to the listener's result callback.
     */
    private fun run_10() {
        val output = this.payload as CaptureOutput
        (this.target as CaptureListener).onCaptureResult(this.code, output)
    }

    /**
     * Passes `code` and the error to the listener's error callback. Every kind outside 0 through
     * 10 ends up here.
     */
    private fun run_11() {
        val error = this.payload as CaptureError
        (this.target as CaptureListener).onCaptureError(this.code, error)
    }
}
