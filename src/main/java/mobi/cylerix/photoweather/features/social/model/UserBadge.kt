package mobi.cylerix.photoweather.features.social.model

/** A badge awarded to a user (users/{id}.badges[badgeId]): the award times, first and later ones. */
class UserBadge(
    var id: String = "",
    var timestamp: Long = 0,
    var subsequentAwards: MutableList<Long> = ArrayList(),
) {
    fun lastAwardTime(): Long = subsequentAwards.maxOrNull()?.coerceAtLeast(timestamp) ?: timestamp
}
