package mobi.cylerix.photoweather.features.social.model

/** A comment document ("comments/{id}") on a post; likes is user id -> true. */
class PostComment(
    var id: String = "",
    var postId: String = "",
    var postUserId: String = "",
    var commentUserId: String = "",
    var userName: String? = null,
    var userPhotoUrl: String? = null,
    var comment: String = "",
    var timestamp: Long = 0,
    var likes: MutableMap<String, Boolean> = HashMap(),
    var isPremium: Boolean = false,
    var premiumExpirationTimestamp: Long = 0,
)
