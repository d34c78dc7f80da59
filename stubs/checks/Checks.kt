// Stand-in for CameraX's internal precondition helpers (renamed in this code as checks.Checks): CameraX isn't served.
package checks

import android.content.Context

object Checks {
    @JvmStatic
    fun <T> requireNonNull(value: T?, message: String): T = value ?: throw NullPointerException(message)

    @JvmStatic
    fun check(message: String, condition: Boolean) {
        if (!condition) throw IllegalStateException(message)
    }

    @JvmStatic
    fun require(message: String, condition: Boolean) {
        if (!condition) throw IllegalArgumentException(message)
    }

    @JvmStatic
    fun unwrapContext(context: Context): Context = context.applicationContext ?: context
}
