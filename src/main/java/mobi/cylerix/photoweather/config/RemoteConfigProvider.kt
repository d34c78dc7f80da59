package mobi.cylerix.photoweather.config

/**
 * Use this provider to gain access to the instance
 * of [mobi.cylerix.photoweather.config.RemoteConfig].
 */
interface RemoteConfigProvider {
    /**
     * Retrieves instance of remote configuration manager.
     *
     * @return [mobi.cylerix.photoweather.config.RemoteConfig] instance
     */
    val remoteConfig: RemoteConfig
}
