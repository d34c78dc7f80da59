/*
 * Holds one social activity feed entry as mutable properties. The post, comment, user and
 * shared-post references may be null, while id, type and activityUserId are never null and start
 * empty. toString prints most fields but leaves out reshare, promoted, userPhotoUrl and the
 * shared-post ids.
 */
package mobi.cylerix.photoweather.features.social.model

class SocialActivityItem {
    var postId: String? = null
    var postUserId: String? = null
    var commentId: String? = null
    var commentUserId: String? = null
    var userId: String? = null
    var userDisplayName: String? = null
    var userPhotoUrl: String? = null
    var description: String? = null
    var timestamp: Long = 0
    var reshare: Boolean = false
    var promoted: Boolean = false
    var sharedPostId: String? = null
    var sharedUserId: String? = null

    /**
     * These three are non-null with empty-string defaults, so callers can read them without null
     * checks, unlike the nullable references above.
     */
    var id: String = ""
    var type: String = ""
    var activityUserId: String = ""

    override fun toString(): String {
        return "SocialActivityItem(" +
                "id: " + id +
                ", activityUserId: " + activityUserId +
                ", type: " + type +
                ", postId: " + postId +
                ", postUserId: " + postUserId +
                ", commentId: " + commentId +
                ", commentUserId: " + commentUserId +
                ", userId: " + userId +
                ", userDisplayName: " + userDisplayName +
                ", timestamp: " + timestamp +
                ", description: " + description
    }
}
