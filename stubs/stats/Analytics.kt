// Stand-in for the Singular attribution SDK's shared client (not served).
package stats

object Analytics {
    @JvmStatic var reinitialized = false
    @JvmStatic var instance: Any? = null
}
