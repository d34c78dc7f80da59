package events

import mobi.cylerix.photoweather.features.social.model.SocialUser

/** A user signed in to the social network; the activity starts following that user. */
class ActivityReloadEvent(@JvmField val user: SocialUser)
