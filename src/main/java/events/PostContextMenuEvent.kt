package events

import mobi.cylerix.photoweather.features.social.model.SocialPost

/** An item of a post's context menu was chosen. */
class PostContextMenuEvent(val post: SocialPost, val itemId: Int, val position: Int)
