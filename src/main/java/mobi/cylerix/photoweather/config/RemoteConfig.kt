package mobi.cylerix.photoweather.config

/**
 * Remote configuration manager interface.
 */
interface RemoteConfig {
    /**
     * Fetch remote configuration actions.
     */
    fun fetch()

    /**
     * String getter with value.
     *
     * @param key key
     * @return value
     */
    fun getString(key: String): String

    /**
     * Typed getters use the same keys as getString. What a missing key yields depends on the
     * implementation and its defaults.
     */
    fun getLong(key: String): Long

    fun getDouble(key: String): Double

    fun getBoolean(key: String): Boolean

    /**
     * Populate config with defaults key-value set.
     *
     * @param map key-value set
     */
    fun setDefaults(map: Map<String, Any>)

    /**
     * Primitive observer interface.
     */
    interface Observer {
        /**
         * Updates observer UI.
         */
        fun updateUI()
    }

    /**
     * List of observers to notify.
     */
    val observerList: MutableList<Observer>

    /**
     * Log tag shared by implementations, such as the Firebase adapter.
     */
    companion object {
        const val TAG = "RemoteConfig"
    }
}
