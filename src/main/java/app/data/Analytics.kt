package app.data

import android.content.Context
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source

/**
 * The social network's Firestore: its collections, the read/write log of the social_db_* events, and the source a
 * read uses (the cache when the same key was read from the server within the cache time).
 */
object Analytics {
    private const val CACHE_MINUTES = 5L

    /** The row views that the social lists share. */
    @JvmStatic
    var buttonsRecycledViewPool: androidx.recyclerview.widget.RecyclerView.RecycledViewPool? = null

    @JvmStatic
    fun firestore(): FirebaseFirestore = FirebaseFirestore.getInstance(FirebaseApp.getInstance("social"))

    @JvmStatic
    fun users(): CollectionReference = firestore().collection("users")

    @JvmStatic
    fun posts(): CollectionReference = firestore().collection("posts")

    @JvmStatic
    fun comments(): CollectionReference = firestore().collection("comments")

    @JvmStatic
    fun usernames(): CollectionReference = firestore().collection("usernames")

    /** The users who follow any of [userIds] (their followingIds hold it). */
    @JvmStatic
    fun queryFollowers(userIds: List<String>): Query = users().whereArrayContainsAny("followingIds", userIds)

    /** The users that stand in [userId]'s list [field]: they hold [userId] in the list's counterpart. */
    @JvmStatic
    fun queryFollowing(userId: String, field: String): Query =
        users().whereArrayContains(if (field == "followingIds") "followersIds" else "followingIds", userId)

    /** Logs a social_db_* read or write of count documents. */
    @JvmStatic
    fun logEvent(context: Context, name: String, source: Source, count: Int) {
        Log.d("SocialDb", "$name source=$source documents=$count")
    }

    @JvmStatic
    fun getSource(context: Context, key: String): Source {
        val preferences = context.getSharedPreferences("social_db_reads", Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        if (now - preferences.getLong(key, 0L) < CACHE_MINUTES * 60_000L) return Source.CACHE
        preferences.edit().putLong(key, now).apply()
        return Source.DEFAULT
    }
}
