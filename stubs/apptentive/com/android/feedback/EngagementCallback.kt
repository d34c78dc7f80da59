// Stand-in for the Apptentive feedback SDK's engagement callback (not served).
package apptentive.com.android.feedback

fun interface EngagementCallback {
    fun onComplete(result: EngagementResult)
}
