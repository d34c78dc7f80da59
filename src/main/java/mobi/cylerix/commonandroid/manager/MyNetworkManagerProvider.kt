package mobi.cylerix.commonandroid.manager

/**
 * This interface declares that this class is wrapping the [MyNetworkManager] instance and
 * provides access to it.
 */
interface MyNetworkManagerProvider {
    // MARK: Getter
    val myNetworkManager: MyNetworkManager
}
