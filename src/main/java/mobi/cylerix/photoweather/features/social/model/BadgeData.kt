package mobi.cylerix.photoweather.features.social.model

import kotlinx.serialization.Serializable

/** A badge definition from the social app's achievements/badges.json; imageName is the local file of its picture. */
@Serializable
class BadgeData(
    var id: String = "",
    var name: String = "",
    var description: String = "",
    var shortSummary: String = "",
    var categoryId: String = "",
    var imageName: String = "",
    var imageUrl: String = "",
    var targetApp: String? = null,
    var isEvent: Boolean = false,
    var isRepeatable: Boolean = false,
    var activeFrom: Long = 0,
    var activeUntil: Long = 0,
    var repeatFrom: Long = 0,
    var repeatUntil: Long = 0,
)

/** Badges shown together; unless showAllInUserProfile, a profile shows only the first one the user owns. */
@Serializable
class BadgesGroup(var id: String = "", var badgesIds: List<String> = emptyList(), var showAllInUserProfile: Boolean = false)

@Serializable
class BadgesCategory(var id: String = "", var name: String = "")
