// Stand-in for the Apptentive feedback SDK (not served): the answer of canShowMessageCenter.
package apptentive.com.android.feedback

fun interface BooleanCallback {
    fun onFinish(result: Boolean)
}
