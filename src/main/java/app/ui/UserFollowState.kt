package app.ui

import mobi.cylerix.photoweather.features.social.model.SocialUser

/**
 * A profile's user, and whether the super-user actions (detail view, comments) are shown for it.
 */
class UserFollowState(val user: SocialUser, val showMediaActions: Boolean)
