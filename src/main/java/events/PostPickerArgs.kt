package events

import mobi.cylerix.photoweather.features.social.model.SocialPost

/** A post of a list was tapped. */
class PostPickerArgs(val post: SocialPost, val position: Int)
