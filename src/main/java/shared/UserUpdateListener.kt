package shared

import mobi.cylerix.photoweather.features.social.model.SocialUser

/** Who hears of a saved profile edit (kind 23: the profile screen [target] showing [user]). */
class UserUpdateListener(val kind: Int, val target: Any?, val user: SocialUser?)
