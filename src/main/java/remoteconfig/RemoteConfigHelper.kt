/*
 * Reads feature values from Firebase Remote Config, from the named Firebase app when a name is
 * given and from the default app otherwise. Construction sets a one-hour minimum fetch interval,
 * and fetchAndActivate starts a fetch that nothing waits for.
 */
package remoteconfig

import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

/**
 * Gets values from [FirebaseRemoteConfig]
 */
class RemoteConfigHelper(appName: String?) : RemoteConfig {
  /**
   * A null appName falls back to the default FirebaseApp; a name with no registered app makes
   * FirebaseApp.getInstance throw here.
   */
  val remoteConfig = appName?.let {
    FirebaseRemoteConfig.getInstance(FirebaseApp.getInstance(it))
  } ?: FirebaseRemoteConfig.getInstance(FirebaseApp.getInstance())
  private val fetchedValues = ArrayList<String>()

  init {
    // 60 * 60 = 3600 seconds, so fetches within one hour of the last one are served from cache.
    val settings = FirebaseRemoteConfigSettings.Builder()
      .setMinimumFetchIntervalInSeconds(60 * 60)
      .build()
    // The settings are applied asynchronously and the returned task is not awaited.
    remoteConfig.setConfigSettingsAsync(settings)
  }

  override fun getString(key: String): String {
    return remoteConfig.getString(key).also { value ->
      Log.d("RemoteConfig", "getString($key)=$value")
    }
  }

  /**
   * Answers true for any key without consulting the config.
   */
  override fun isAvailable(key: String): Boolean {
    return true
  }

  override fun getBoolean(key: String) = remoteConfig.getBoolean(key)

  override fun getLong(key: String) = remoteConfig.getLong(key)

  /**
   * Same lookup as getString, without the debug log.
   */
  override fun getValue(key: String) = remoteConfig.getString(key)

  /**
   * The task is not awaited, so reads made right after this still return the values that were
   * active before the fetch.
   */
  override fun fetchAndActivate() {
    remoteConfig.fetchAndActivate()
  }

  companion object
}
