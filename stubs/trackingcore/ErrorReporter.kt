// Stand-in for the Singular attribution SDK's error reporter (not served): prints the error.
package trackingcore

object ErrorReporter {
    @JvmStatic
    fun report(e: Throwable) = e.printStackTrace()
}
