package remoteconfig

/** Values that the app reads from remote config (RemoteConfigHelper). */
interface RemoteConfig {
    fun getString(key: String): String
    fun isAvailable(key: String): Boolean
    fun getBoolean(key: String): Boolean
    fun getLong(key: String): Long
    fun getValue(key: String): String
    fun fetchAndActivate()
}
