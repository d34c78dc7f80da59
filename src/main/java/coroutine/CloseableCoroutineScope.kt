package coroutine

import Pb.G_2
import Pb.J_2
import kotlin.coroutines.CoroutineContext

class CloseableCoroutineScope(private val coroutineContext: CoroutineContext) : AutoCloseable, G_2 {

    override fun close() {
        J_2.g(coroutineContext, null)
    }

    override fun e(): CoroutineContext {
        return coroutineContext
    }
}
