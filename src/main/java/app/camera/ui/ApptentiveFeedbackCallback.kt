/*
 * Handles two kinds of activity result and one Apptentive boolean callback for a HomeFragment2.
 * The kind set at construction decides how onActivityResult reads its output: kind 0 reads it as
 * an ActivityResult, and any other kind reads it as a Uri that may be null. onFinish ignores kind.
 * When its result is true, it tags the device with subscription, network, location and Firebase
 * user values, then opens the message center.
 */
package app.camera.ui

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import apptentive.com.android.feedback.Apptentive
import apptentive.com.android.feedback.BooleanCallback
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth

class ApptentiveFeedbackCallback<O>(fragment: HomeFragment2, kind: Int) : ActivityResultCallback<O>, BooleanCallback {
    val fragment: HomeFragment2
    val kind: Int

    init {
        this.fragment = fragment
        this.kind = kind
    }

    /**
     * The casts are checked at run time, so a kind that doesn't match the registered contract's
     * output type throws ClassCastException.
     */
    override fun onActivityResult(output: O) {
        when (kind) {
            0 -> {
                val result = output as ActivityResult
                // Only a RESULT_OK result recreates the activity.
                if (result.resultCode == Activity.RESULT_OK) {
                    val activity = fragment.getActivity()
                    if (activity != null) {
                        activity.recreate()
                    }
                }
            }
            else -> {
                // A null Uri means handleSharedImage is not called.
                val uri = output as Uri?
                if (uri != null) {
                    fragment.handleSharedImage(
                        uri,
                    )
                }
            }
        }
    }

    override fun onFinish(result: Boolean) {
        if (result) {
            Apptentive.addCustomDeviceData(
                "subscriber",
                java.lang.Boolean.valueOf(fragment.hasPurchased()),
            )
            Apptentive.addCustomDeviceData(
                "network available",
                java.lang.Boolean.valueOf(fragment.networkManager.available),
            )
            Apptentive.addCustomDeviceData(
                "location available",
                java.lang.Boolean.valueOf(fragment.myLocationManager.available),
            )
            // The keys differ by case: a known location sends only latitude and longitude, and an
            // unknown one sends only location set to unknown.
            val bestLocation = fragment.myLocationManager.getBestLocation()
            if (bestLocation != null) {
                Apptentive.addCustomDeviceData(
                    "latitude",
                    bestLocation.latitude,
                )
                Apptentive.addCustomDeviceData(
                    "longitude",
                    bestLocation.longitude,
                )
            } else {
                Apptentive.addCustomDeviceData(
                    "location",
                    "unknown",
                )
            }
            // Both uid values fall back to unknown when nobody is signed in. The second one reads
            // auth from the Firebase app named social, and FirebaseApp.getInstance throws if that
            // app has not been initialized.
            val uid = FirebaseAuth.getInstance().currentUser?.uid ?: "unknown"
            Apptentive.addCustomDeviceData(
                "uid",
                uid,
            )
            val socialUid = FirebaseAuth.getInstance(
                FirebaseApp.getInstance("social"),
            ).currentUser?.uid ?: "unknown"
            Apptentive.addCustomDeviceData(
                "socialUid",
                socialUid,
            )
            // Opened only after every custom data entry above has been added.
            Apptentive.showMessageCenter()
        }
    }
}
