/*
 * A coroutine scope that is also AutoCloseable, so it can be used with use or try-with-resources;
 * closing it cancels the Job in its context.
 */
package coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

class CloseableCoroutineScope(override val coroutineContext: CoroutineContext) : AutoCloseable, CoroutineScope {

    override fun close() {
        coroutineContext.cancel(null)
    }
}
