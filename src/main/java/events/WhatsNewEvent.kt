package events

import post.PostData

/**
 * Posted when a what's new post is published; subscribers read it as item or snapshot.
 */
class WhatsNewEvent(val item: PostData) {
    val snapshot get() = item
}
