package mirinor

import mobi.cylerix.photoweather.features.social.model.BadgeData

/** Orders event badges by how near their active period lies to [now]: running ones first, then the next to start, then the last ended. */
class BadgeRecencyComparator(private val now: Long, private val kind: Int) : Comparator<BadgeData> {
    override fun compare(first: BadgeData, second: BadgeData) = distance(first).compareTo(distance(second))

    private fun distance(badge: BadgeData) = when {
        badge.activeFrom > now -> badge.activeFrom - now
        badge.activeUntil >= now -> 0L
        else -> now - badge.activeUntil
    }
}
