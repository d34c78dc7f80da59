/*
 * Holds AutoCloseable objects in a set guarded by a lock. Once the volatile closed flag is set,
 * any newly added closeable is closed at once instead of stored.
 */
package coroutine

class CloseableRegistry {

    @Volatile
    private var closed = false
    private val lock = Any()
    private val closeables = mutableMapOf<String, Any>()
    private val closeableSet = mutableSetOf<AutoCloseable>()

    fun addCloseable(closeable: AutoCloseable) {
        if (closed) {
            closeQuietly(closeable)
        } else {
            synchronized(lock) { closeableSet.add(closeable) }
        }
    }

    companion object {

        private fun closeQuietly(closeable: AutoCloseable?) {
            if (closeable == null) return
            try {
                closeable.close()
            } catch (e: Exception) {
                // Despite the name, a failing close is rethrown wrapped in RuntimeException, so
                // addCloseable can throw once closed is set.
                throw RuntimeException(e)
            }

        }
    }
}
