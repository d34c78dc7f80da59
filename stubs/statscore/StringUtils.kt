// Stand-in for the Singular attribution SDK's internal utilities (not served): prints errors.
package statscore

object StringUtils {
    @JvmStatic var sdkKey: String? = null

    @JvmStatic
    fun report(e: Throwable) = e.printStackTrace()
}
