package firebaseanalytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Holds the app's Firebase Analytics instance for the "firebase" analytics adapter.
 */
class FirebaseAnalyticsHelper(context: Context) {
    val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
}
