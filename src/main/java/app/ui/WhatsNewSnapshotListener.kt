package app.ui

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import events.WhatsNewEvent
import mobi.cylerix.photoweather.model.WhatsNewItem
import org.greenrobot.eventbus.EventBus
import post.PostData

/**
 * The home screen's listener on the what's-new posts (in the database's order, the newest last): the newest post is
 * posted as the sticky WhatsNewEvent, which shows the drawer's dot until that post's key is seen.
 */
class WhatsNewSnapshotListener(val owner: Any, val context: Any?, val binding: Any, val kind: Int) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val newest = snapshot.children.lastOrNull() ?: return
        val post = newest.getValue(WhatsNewItem::class.java) ?: return
        EventBus.getDefault().postSticky(WhatsNewEvent(PostData(newest.key!!, post.imageURL, post.title, post.message)))
    }

    override fun onCancelled(error: DatabaseError) {}
}
