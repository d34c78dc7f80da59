package remoteconfig

/** Values that the app reads from remote config (RemoteConfigHelper). */
interface RemoteConfig {
    fun getString(key: String): String
    fun isAvailable(key: String): Boolean
}
