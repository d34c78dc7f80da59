/*
 * Click callback for HomeFragment2 with two behaviours chosen by kind.
 */
package app.camera.ui

import analytics.api.AnalyticsRegistry
import events.CaptureMode
import events.ModeEvent
import org.greenrobot.eventbus.EventBus
import mobi.cylerix.photoweather.features.social.model.SocialCategory
import com.google.firebase.firestore.DocumentSnapshot

class SocialClickHandler(
    val owner: HomeFragment2,
    val kind: Int,
) : Function1<Any, Unit> {

    override fun invoke(categorySnapshot: Any) {
        when (kind) {
            // Kind 0 ignores its argument, posts a ModeEvent for CAMERA and logs the
            // floating-button click.
            0 -> {
                EventBus.getDefault().post(ModeEvent(CaptureMode.CAMERA, true))
                (owner.analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")?.let {
                    it.accept(null, "goto_camera_floating_button_click")
                }
            }
            else -> {
                // Other kinds require a Firestore DocumentSnapshot, and the cast throws otherwise.
                // When toObject yields null nothing opens; otherwise the SocialCategory goes to
                // owner.navigation.
                val model = (categorySnapshot as DocumentSnapshot).toObject(SocialCategory::class.java) ?: return
                owner.navigation.openCategory(model)
            }
        }
    }
}
