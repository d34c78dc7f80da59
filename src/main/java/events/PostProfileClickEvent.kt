package events

import mobi.cylerix.photoweather.features.social.model.SocialPost

/** A post's author was tapped; showAuthor asks for the original author of a shared post. */
class PostProfileClickEvent(val post: SocialPost, val showAuthor: Boolean)
