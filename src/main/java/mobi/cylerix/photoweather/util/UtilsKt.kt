/*
 * Returns the current configuration orientation as a name, reporting any value other than portrait
 * or landscape as "UNDEFINED".
 */
package mobi.cylerix.photoweather.util

import android.content.Context
import android.content.res.Configuration

object UtilsKt {
    fun getOrientationName(context: Context) : String {
        return when (context.resources.configuration.orientation) {
            Configuration.ORIENTATION_UNDEFINED -> "UNDEFINED"
            Configuration.ORIENTATION_PORTRAIT -> "PORTRAIT"
            Configuration.ORIENTATION_LANDSCAPE -> "LANDSCAPE"
            else -> "UNDEFINED"
        }
    }
}
