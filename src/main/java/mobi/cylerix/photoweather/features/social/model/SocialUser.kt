package mobi.cylerix.photoweather.features.social.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.data.Analytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * A user document of the social network ("users/{id}"). The fields are the document's; postsOriginalFiles (post id
 * -> the local file it was made from) and lastBadgeRefresh live on the device only.
 */
class SocialUser(
    var id: String = "",
    var displayName: String? = null,
    var searchName: String? = null,
    var photoUrl: String? = null,
    var bio: String? = null,
    var email: String? = null,
    var followersIds: MutableList<String> = ArrayList(),
    var followingIds: MutableList<String> = ArrayList(),
    var hiddenUsersIds: MutableList<String> = ArrayList(),
    var superUser: Boolean = false,
    var isPremium: Boolean = false,
    var premiumExpirationTimestamp: Long = 0,
    /** Negative: not banned; 0: banned for good; else the time the ban ends. */
    var banExpiryTime: Long = -1,
    var banReasonId: String? = null,
    var banReasonDetails: String? = null,
    var badges: MutableMap<String, UserBadge> = HashMap(),
    var lastBadgeClaim: Long = 0,
    var lastEditTimestamp: Long = 0,
    var lastUsedAppVersion: String? = null,
    var messagingToken: String? = null,
    var `private`: Boolean = false,
    var postsCount: Long = 0,
) : Parcelable {
    @Transient
    var postsOriginalFiles: HashMap<String, String>? = null

    @Transient
    var lastBadgeRefresh: Long = 0

    /** The badges map of the document keys each award by its badge id: the awards take their ids from the keys. */
    fun adjustEventBadges() {
        for ((id, badge) in badges) badge.id = id
    }

    /** Whether a badge was awarded after the user's last claim mark. */
    fun hasUnclaimedBadges() = badges.values.any { it.lastAwardTime() > lastBadgeClaim }

    private fun historyKey() = "posts_history_$id"

    fun savePostsToLocalHistory(context: Context) {
        val files = postsOriginalFiles ?: return
        context.getSharedPreferences("social_posts", Context.MODE_PRIVATE).edit().putString(historyKey(), Gson().toJson(files)).apply()
    }

    fun loadPostsToLocalHistory(context: Context) {
        val json = context.getSharedPreferences("social_posts", Context.MODE_PRIVATE).getString(historyKey(), null) ?: return
        postsOriginalFiles = Gson().fromJson(json, object : TypeToken<HashMap<String, String>>() {}.type)
    }

    /** With no local history, the user's posts start an empty history. */
    fun loadPostsFromAnalytics() {
        if (postsOriginalFiles == null) postsOriginalFiles = HashMap()
    }

    fun putToken(token: String?) {
        messagingToken = token
        Analytics.users().document(id).update("messagingToken", token)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SocialUser> {
            override fun createFromParcel(source: Parcel) = Gson().fromJson(source.readString(), SocialUser::class.java)
            override fun newArray(size: Int) = arrayOfNulls<SocialUser>(size)
        }
    }
}
