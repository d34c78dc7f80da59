package app.social.feed

import android.view.MenuItem
import android.widget.PopupMenu
import events.PostContextMenuEvent
import mobi.cylerix.photoweather.features.social.model.SocialPost
import org.greenrobot.eventbus.EventBus

/** An item of a post's context menu: the list that shows the post acts on it. */
class PostMenuItemClickListener(private val post: SocialPost, private val position: Int) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        EventBus.getDefault().post(PostContextMenuEvent(post, item.itemId, position))
        return true
    }
}
