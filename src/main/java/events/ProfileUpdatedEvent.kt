package events

import mobi.cylerix.photoweather.features.social.model.SocialUser

/** The signed-in user's document changed (or was loaded). */
class ProfileUpdatedEvent(val user: SocialUser)
