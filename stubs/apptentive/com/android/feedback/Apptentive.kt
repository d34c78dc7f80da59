// Stand-in for the Apptentive feedback SDK (not served): no interaction is ever shown, so every
// engagement completes as "not shown".
package apptentive.com.android.feedback

import android.app.Application

object Apptentive {
    @JvmStatic fun register(application: Application, configuration: ApptentiveConfiguration) {}

    @JvmStatic @JvmOverloads
    fun engage(event: String, customData: Map<String, Any?>? = null, callback: EngagementCallback? = null) {
        callback?.onComplete(EngagementResult.InteractionNotShown("no interaction for $event"))
    }

    @JvmStatic fun setPushNotificationIntegration(application: Application, pushProvider: Int, token: String) {}

    @JvmStatic fun registerApptentiveActivityInfoCallback(info: ApptentiveActivityInfo) {}
    @JvmStatic fun unregisterApptentiveActivityInfoCallback() {}
}
