package events

import mobi.cylerix.photoweather.features.social.model.SocialUser

/** The social user signed out: lists of that user's activity start over. */
class ActivityListResetEvent(val user: SocialUser?)
