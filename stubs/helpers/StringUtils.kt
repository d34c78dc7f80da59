// Stand-in for the Singular SDK's string and error helpers (reached as helpers.StringUtils);
// Singular is not served.
package helpers

import android.util.Log

object StringUtils {
    @JvmStatic fun isInvalid(value: String?) = value.isNullOrBlank()

    @JvmStatic fun handleException(th: Throwable) {
        Log.e("Singular", "exception", th)
    }
}
