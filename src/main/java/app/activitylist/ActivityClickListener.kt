package app.activitylist

import android.view.View
import events.ActivityItemEvent
import mobi.cylerix.photoweather.features.social.model.SocialActivityItem
import org.greenrobot.eventbus.EventBus

/** The avatar of an activity row: asks for the profile of the user who acted. */
class ActivityClickListener(private val item: SocialActivityItem, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        EventBus.getDefault().post(ActivityItemEvent(item, position, true))
    }
}
