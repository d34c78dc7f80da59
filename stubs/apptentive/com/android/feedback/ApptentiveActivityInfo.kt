// Stand-in for the Apptentive feedback SDK's activity hook (not served).
package apptentive.com.android.feedback

import android.app.Activity

interface ApptentiveActivityInfo {
    fun getApptentiveActivityInfo(): Activity
}
