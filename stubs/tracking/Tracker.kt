// Stand-in for the Singular attribution SDK's core (not served): it is never initialized, so the
// app's custom user id goes nowhere.
package tracking

import android.content.SharedPreferences

class Tracker private constructor(private val preferences: SharedPreferences) {
    class Session(var customUserId: String?)

    val session: Session? = null

    fun preferences(): SharedPreferences = preferences

    companion object {
        @JvmStatic
        fun isInitialized(): Boolean = false

        @JvmStatic
        val instance: Tracker get() = throw IllegalStateException("Singular is not initialized")
    }
}
