/*
 * Implements the app's RemoteConfig contract on top of the shared Firebase Remote Config instance.
 * The init block applies settings with developer mode switched off. fetch() requests values with a
 * zero cache expiration and activates them only when the fetch succeeded. It then calls updateUI()
 * on every registered observer either way. The typed getters and setDefaults pass straight through
 * to Firebase.
 */
package mobi.cylerix.photoweather.analytics.adapters

import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import mobi.cylerix.photoweather.config.RemoteConfig

/**
 * Remote configuration adapter for Firebase.
 */
class RemoteConfigFirebaseAdapter : RemoteConfig {
    private var firebaseRemoteConfig: FirebaseRemoteConfig =
        FirebaseRemoteConfig.getInstance()
    /**
     * Observers are notified in list order each time a fetch completes, so they must be added
     * before calling fetch() to hear about it.
     */
    override val observerList: MutableList<RemoteConfig.Observer> = mutableListOf()

    init {
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build()
        firebaseRemoteConfig.setConfigSettings(configSettings)
    }

    override fun fetch() {
        firebaseRemoteConfig
                .fetch(CACHE_EXPIRATION) // 0
                .addOnCompleteListener {
                    Log.d(TAG, "fetch: complete")
                    if (it.isSuccessful) {
                        // A failed fetch skips activation, leaving the previously active or
                        // default values in place.
                        firebaseRemoteConfig.activateFetched()
                    }
                    // Runs on failure too, so observers refresh with whatever values are currently
                    // active.
                    for (observer in observerList) {
                        observer.updateUI()
                    }
                }
    }

    override fun getBoolean(key: String): Boolean {
        return firebaseRemoteConfig.getBoolean(key)
    }

    override fun getDouble(key: String): Double {
        return firebaseRemoteConfig.getDouble(key)
    }

    override fun getLong(key: String): Long {
        return firebaseRemoteConfig.getLong(key)
    }

    override fun getString(key: String): String {
        val value: String = firebaseRemoteConfig.getString(key)
        Log.d(TAG, "getString($key)=$value")
        return value
    }

    override fun setDefaults(map: Map<String, Any>) {
        firebaseRemoteConfig.setDefaults(map)
    }

    companion object {
        /**
         * Zero seconds makes every fetch treat cached values as already expired.
         */
        const val CACHE_EXPIRATION = 0L
    }
}
