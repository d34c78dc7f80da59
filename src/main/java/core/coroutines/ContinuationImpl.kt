/*
 * Continuation base that carries a coroutine context and wraps itself for dispatch on demand.
 * intercepted() builds the wrapper once and caches it. releaseIntercepted() waits while the
 * wrapper's reusable slot is claimed, detaches any cancellable continuation held there, and then
 * sets the cache to a marker value.
 */
package core.coroutines

import continuations.Continuation2
import coroutines.CancellableContinuation
import coroutines.CoroutineDispatcher
import dispatch.DispatchedContinuation
import dispatch.Symbols
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

public abstract class ContinuationImpl(
    private val _context: CoroutineContext?,
    completion: Continuation2<Any?>?
) : BaseContinuationImpl(completion) {
    /**
     * Takes the context from completion; with a null completion, reading context throws
     * NullPointerException.
     */
    constructor(completion: Continuation2<Any?>?) : this(completion?.context, completion)

    override val context: CoroutineContext
        get() = _context!!

    @Transient
    private var intercepted: Continuation2<Any?>? = null

    fun intercepted(): Continuation2<Any?> =
        intercepted
            ?: (context[ContinuationInterceptor]?.let { DispatchedContinuation(it as CoroutineDispatcher, this) } ?: this)
                .also { intercepted = it }

    override fun releaseIntercepted() {
        val intercepted = intercepted
        // Only a distinct dispatched wrapper needs releasing.
        if (intercepted != null && intercepted !== this) {
            context[ContinuationInterceptor]!!
            val dispatched = intercepted as DispatchedContinuation<*>
            val updater = DispatchedContinuation.reusableContinuationUpdater
            // Spin until the reusable continuation is no longer claimed
            while (updater.get(dispatched) === Symbols.CLAIMED) {
            }
            (updater.get(dispatched) as? CancellableContinuation)?.detach()
        }
        this.intercepted = EmptyContinuation.signals
    }
}
