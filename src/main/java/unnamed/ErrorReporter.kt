package unnamed

import android.util.Log

/** Logs an error message. */
object ErrorReporter {
    @JvmStatic
    fun log(message: String?) {
        Log.e("ErrorReporter", message ?: "")
    }
}
