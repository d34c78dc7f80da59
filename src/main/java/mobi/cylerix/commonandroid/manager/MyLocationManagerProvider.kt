package mobi.cylerix.commonandroid.manager

/**
 * This interface declares that this class is wrapping the [MyLocationManager] instance and
 * provides access to it.
 */
interface MyLocationManagerProvider {
    // MARK: Getter
    val myLocationManager: MyLocationManager
}
