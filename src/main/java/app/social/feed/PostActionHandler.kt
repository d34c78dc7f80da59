package app.social.feed

import android.view.View
import events.PostProfileClickEvent
import mobi.cylerix.photoweather.features.social.model.SocialPost
import org.greenrobot.eventbus.EventBus

/** A tap on a post's header (mode 0: the poster) or on its shared block (mode 1: the original author). */
class PostActionHandler(private val post: SocialPost, private val mode: Int) : (View) -> Any? {
    override fun invoke(view: View): Any? {
        EventBus.getDefault().post(PostProfileClickEvent(post, mode == 1))
        return Unit
    }
}
