/*
 * Lets a Retrofit service method complete through a suspending caller. The transformed call is
 * enqueued with a BodyCallback that resumes a cancellable suspension built on the intercepted
 * continuation. Cancelling that suspension cancels the call through CallCancelHandler.
 */
package app.retrofit

import continuations.ResumeHandle
import coroutines.CancellableSuspension
import intrinsics.Interception

import okhttp3.Call

class CoroutineCallAdapter(
    resolvedType: RequestSpec,
    callFactory: Call.Factory,
    responseConverter: ResponseConverter,
    @JvmField val responseHandler: CallTransformer
) : ServiceMethod(resolvedType, callFactory, responseConverter) {

    override fun adaptCall(call: HttpCall, args: Array<Any?>): Any? {
        val adapted = responseHandler.adapt(call) as ApiCall
        // The continuation must be the last argument; an empty array or another type fails here,
        // outside the try.
        val frame = args[args.size - 1] as ResumeHandle
        return try {
            val suspension = CancellableSuspension(1, Interception.intercepted(frame))
            // Registered before enqueue, so a cancel during the request also cancels the call.
            suspension.onCancellation(CallCancelHandler(adapted, 0))
            adapted.enqueue(BodyCallback(suspension, 0))
            suspension.awaitResult()
        } catch (e: Exception) {
            SuspendHelpers.suspendAndThrow(e, frame)
        }
    }
}
