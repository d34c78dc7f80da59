// Stand-in for the Batch push SDK (not served): a plain stand-in that records nothing and shows nothing.
package com.batch.android

import android.app.Activity
import android.content.Intent

object Batch {
    @JvmStatic fun start(apiKey: String) {}
    @JvmStatic fun onCreate(activity: Activity) {}
    @JvmStatic fun onStart(activity: Activity) {}
    @JvmStatic fun onStop(activity: Activity) {}
    @JvmStatic fun onDestroy(activity: Activity) {}
    @JvmStatic fun onNewIntent(activity: Activity, intent: Intent?) {}

    object Push {
        @JvmStatic fun setManualDisplay(manualDisplay: Boolean) {}
        @JvmStatic fun onNotificationDisplayed(context: android.content.Context, message: com.google.firebase.messaging.RemoteMessage) {}
    }
}
