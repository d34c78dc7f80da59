/*
 * Adapts a Retrofit call for a suspending caller in the same way as CoroutineCallAdapter, but
 * completes through a ResponseCallback. The cancellable suspension wraps the intercepted
 * continuation taken from the last argument. Cancelling the suspension cancels the adapted call.
 * Mode 1 is passed to both the callback and the cancel handler.
 */
package app.retrofit

import continuations.ResumeHandle
import coroutines.CancellableSuspension
import intrinsics.Interception
import responses.ResponseCallback

import okhttp3.Call

class CoroutineResponseAdapter(
    resolvedType: RequestSpec,
    callFactory: Call.Factory,
    responseConverter: ResponseConverter,
    @JvmField val responseHandler: CallTransformer
) : ServiceMethod(resolvedType, callFactory, responseConverter) {

    override fun adaptCall(call: HttpCall, args: Array<Any?>): Any? {
        val adapted = responseHandler.adapt(call) as ApiCall
        val frame = args[args.size - 1] as ResumeHandle
        return try {
            val suspension = CancellableSuspension(1, Interception.intercepted(frame))
            suspension.onCancellation(CallCancelHandler(adapted, 1))
            // Enqueued only after the cancel handler is set, so an early cancel still reaches the
            // call.
            adapted.enqueue(ResponseCallback(suspension, 1))
            suspension.awaitResult()
        } catch (e: Exception) {
            SuspendHelpers.suspendAndThrow(e, frame)
        }
    }
}
