package events

import mobi.cylerix.photoweather.features.social.model.SocialPost

/** A post was liked (liked = true) or unliked in a list. */
class PostLikeEvent(val post: SocialPost, val liked: Boolean, val position: Int)
