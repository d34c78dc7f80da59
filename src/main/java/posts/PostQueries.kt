package posts

import app.data.Analytics
import com.google.firebase.firestore.Query

/** The social feed's post queries. */
class PostQueries private constructor() {

    /** Posts whose followers include any of the given ids (the user's own uid, "WS_ADMIN_USER", "FEATURED"). */
    fun featured(followerIds: List<String>): Query = Analytics.posts().whereArrayContainsAny("followersIds", followerIds)

    companion object {
        private val instance = PostQueries()

        @JvmStatic
        fun get() = instance
    }
}
