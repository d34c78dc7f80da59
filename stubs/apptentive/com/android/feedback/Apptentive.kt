// Stand-in for the Apptentive feedback SDK (not served): no interaction is ever shown, so every
// engagement completes as "not shown".
package apptentive.com.android.feedback

import android.app.Application
import android.app.PendingIntent
import android.content.Context

object Apptentive {
    @JvmStatic fun register(application: Application, configuration: ApptentiveConfiguration) {}

    /** No message center can be shown. */
    @JvmStatic fun canShowMessageCenter(callback: BooleanCallback) = callback.onFinish(false)
    @JvmStatic fun addCustomDeviceData(key: String, value: Any?) {}
    @JvmStatic fun showMessageCenter() {}

    @JvmStatic @JvmOverloads
    fun engage(event: String, customData: Map<String, Any?>? = null, callback: EngagementCallback? = null) {
        callback?.onComplete(EngagementResult.InteractionNotShown("no interaction for $event"))
    }

    @JvmStatic fun setPushNotificationIntegration(application: Application, pushProvider: Int, token: String) {}

    @JvmStatic fun registerApptentiveActivityInfoCallback(info: ApptentiveActivityInfo) {}
    @JvmStatic fun unregisterApptentiveActivityInfoCallback() {}

    // Push integration: an Apptentive push carries the "apptentive" key; its tap opens the app.
    @JvmStatic fun isApptentivePushNotification(data: Map<String, String>) = data.containsKey("apptentive")
    @JvmStatic fun buildPendingIntentFromPushNotification(context: Context, callback: (PendingIntent?) -> Unit, data: Map<String, String>) {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        callback(launch?.let { PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE) })
    }
    @JvmStatic fun getTitleFromApptentivePush(data: Map<String, String>) = data["title"]
    @JvmStatic fun getBodyFromApptentivePush(data: Map<String, String>) = data["body"]
    @JvmStatic fun setPushNotificationIntegration(context: Context, pushProvider: Int, token: String) {}
}
