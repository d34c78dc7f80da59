package app.ui

import mobi.cylerix.photoweather.features.social.model.SocialUser

/**
 * Pairs a user with whether that user is followed.
 */
class UserFollowState(val user: SocialUser, val followed: Boolean)
