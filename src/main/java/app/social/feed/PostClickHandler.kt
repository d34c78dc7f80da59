/*
 * Click callback that broadcasts the tapped item through the default EventBus: modes 0 and 1 both
 * post PostPickerArgs, and any other mode posts ActivityItemEvent with false as its third
 * argument.
 */
package app.social.feed

import android.view.View
import org.greenrobot.eventbus.EventBus
import events.ActivityItemEvent
import events.PostPickerArgs
import mobi.cylerix.photoweather.features.social.model.SocialActivityItem
import mobi.cylerix.photoweather.features.social.model.SocialPost

class PostClickHandler(
    private val item: Any, private val position: Int, private val mode: Int,
) : (View) -> kotlin.Unit {

    override fun invoke(v: View) {
        when (mode) {
            // The cast throws ClassCastException unless item's type matches the mode.
            0 -> EventBus.getDefault().post(PostPickerArgs(item as SocialPost, position))
            1 -> EventBus.getDefault().post(PostPickerArgs(item as SocialPost, position))
            else -> EventBus.getDefault().post(ActivityItemEvent(item as SocialActivityItem, position, false))
        }
    }
}
