package feed

import A3.T0_2
import C7.j_2
import G8.B_2
import G8.E_2
import G8.I_2
import G8.l_2
import G8.r_2
import I8.h_2
import P7.f_2
import Ue.d_2
import analytics.QueryAnalyticsEvent
import app.premium.SocialBadgeController
import android.os.Build
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import mobi.cylerix.photoweather.features.social.model.SocialUser
import s9.c_2
import z2.U0_2
import z2.V0_2
import z2.W0_2
import z2.X0_2
import z2.Y0_2
import z2.Z0
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class FirestorePagingSource(

    private val query: B_2?,
    private val queryIdKey: String,
    private val userSource: SocialBadgeController?

)  {

    var oldestTimestamp: Long? = null
    var latestTimestamp: Long? = null
    var sourceAppFilter: String? = null
    val logger = T0_2(15, 0)

    /**
     * Null when the query chain is null; the cache reads below then default to 0 and
     * Long.MAX_VALUE.
     */
    private val preferences = this.query?.b_3?.g?.let {
        it.b()
        it.a?.getSharedPreferences("q_call_time", 0)
    }
    private val loadStartTime: Long = System.currentTimeMillis()
    /**
     * 0 means nothing is recorded, so the first check sees the cache as expired.
     */
    private val cachedTime = preferences?.getLong(queryIdKey, 0L) ?: 0L
    private var lastCachedTime = preferences?.getLong("${queryIdKey}_last_cached", Long.MAX_VALUE) ?: Long.MAX_VALUE
    /**
     * The limit is in minutes: 5 gives 300_000 ms.
     */
    private val cacheTimeLimitMillis = 60_000 * c_2.c(j_2.f("social")).d("cache_time_limit")
    private val currentUserId = (FirebaseAuth.getInstance(j_2.f("social")).f as f_2?)?.c?.b

    private val analyticsEventName: String? = when {
        queryIdKey == "posts_feed" -> "social_db_read_following_post_list_load"
        queryIdKey == "activity" -> "social_db_read_activity_list_load"
        queryIdKey == "activity_admin" -> "social_db_read_activity_list_load"
        queryIdKey.startsWith("posts_user") -> "social_db_read_profile_post_list_load"
        queryIdKey.startsWith("explore_category") -> "social_db_read_category_post_list_load"
        else -> null
    }

    fun logInvalidated() {
        if (logger.r() && Build.ID != null && Log.isLoggable("Paging", Log.DEBUG)) {
            Log.d("Paging", "Invalidated PagingSource $this", null)
        }
    }
    suspend fun load(params: X0_2<Long>): Any {
        val dbQuery = query ?: return Y0_2<Long, FeedItem>(IllegalArgumentException("No query to perform"))
        val hasViewedRecently = latestTimestamp != null
        var prevKey: Long? = null
        var nextKey: Long? = null
        val resultItems = ArrayList<FeedItem>()
        val key = params.a()
        // Falls back to 10 when the requested size is zero or negative.
        val loadSize = if (params.a > 0) params.a else 10

        val isAppending = params is V0_2
        // With latestTimestamp set the key defaults to latestTimestamp, otherwise to
        // oldestTimestamp, then to now.
        val queryToPerform = if (hasViewedRecently) {

            var paginatedForwardsQuery = dbQuery.i(
                    r_2(
                        l_2.a("timestamp"),
                        if (isAppending) h_2.LESS_THAN_OR_EQUAL else h_2.GREATER_THAN,
                        key ?: latestTimestamp ?: System.currentTimeMillis()
                    )
                )

            // The second bound keeps results on the far side of oldestTimestamp, with comparisons
            // flipped from the first bound.
            if (oldestTimestamp != null) {
                paginatedForwardsQuery =
                    paginatedForwardsQuery.i(
                        r_2(
                            l_2.a("timestamp"),
                            if (isAppending) h_2.GREATER_THAN else h_2.LESS_THAN_OR_EQUAL,
                            oldestTimestamp!!
                        )
                    )
            }
            paginatedForwardsQuery.e(1)

        } else {

            dbQuery.i(
                    r_2(
                        l_2.a("timestamp"),
                        if (isAppending) h_2.GREATER_THAN else h_2.LESS_THAN_OR_EQUAL,
                        key ?: oldestTimestamp ?: System.currentTimeMillis()
                    )
                )
                .e(2)
        }.d(loadSize)

        val source: I_2
        // Only W0_2 and U0_2 loads with a non-blank key may read the cache; every other load goes
        // to the default source.
        if(queryIdKey.isNotBlank() && (params is W0_2 || params is U0_2)) {

            val isCacheExpired = loadStartTime - cachedTime > cacheTimeLimitMillis
            if (isCacheExpired) {
                if (key == null) {
                    // The stored time applies only to later instances, because cachedTime is read
                    // once at construction.
                    preferences?.edit()?.putLong(queryIdKey, loadStartTime)?.apply()
                    source = I_2.DEFAULT
                } else source = I_2.DEFAULT

            } else if (key != null && key < lastCachedTime) {
                preferences?.edit()?.putLong("${queryIdKey}_last_cached", key)?.apply()
                lastCachedTime = key
                source = I_2.DEFAULT

            } else {
                source = I_2.CACHE
            }

        } else {
            source = I_2.DEFAULT
        }

        return try {
            val task = queryToPerform.c(source)
            // Bridges the task into the coroutine; a failure is rethrown and caught below as an
            // error result.
            val data: E_2 = suspendCoroutine { continuation ->
                task.addOnCompleteListener { completedTask ->
                    val exception = completedTask.exception
                    if (exception == null) {
                        continuation.resume(completedTask.result)
                    } else {
                        continuation.resumeWithException(exception)
                    }
                }
            }

            // A signed-out first load starts with an empty placeholder item.
            if(params is W0_2 && currentUserId == null){
                resultItems.add(FeedItem())
            }
            val loadTimestamp = if (hasViewedRecently) latestTimestamp else oldestTimestamp
            val currentSocialUser = userSource?.getCurrentUser()?.user as SocialUser?

            for (document in data.d()) {

                val timestamp = document.d("timestamp")

                // prevKey comes from the first document, and only when signed in with neither
                // bound timestamp set.
                if(prevKey == null){
                    if(currentUserId != null && loadTimestamp == null) {
                        prevKey = timestamp
                    }
                }

                val itemUserId = document.e("userId")
                val shouldBeHiddenAsPrivate = document.f(Boolean::class.javaObjectType, "private") ?: false
                val differentAppItem = sourceAppFilter?.let { document.e("sourceApp") != it } == true
                // A shadowUntil of 0 hides without end; a future time hides until then.
                val isShadowBlocked = document.d("shadowUntil")
                        ?.let { it == 0L || it > System.currentTimeMillis() }
                        ?: false

                // These hiding rules never apply to the current user's own items.
                val userBlockPost = itemUserId != currentUserId && (isShadowBlocked || shouldBeHiddenAsPrivate || differentAppItem)
                val blockedByMe = currentSocialUser?.hiddenUsersIds?.contains(itemUserId) == true

                if (!blockedByMe && !userBlockPost) {
                    resultItems.add(FeedItem(document))
                }

                if(currentUserId != null) {
                    // The loop overwrites this, so the last document decides; in forward mode one
                    // newer than oldestTimestamp clears it.
                    nextKey = if (hasViewedRecently && timestamp!=null && oldestTimestamp!=null && timestamp > oldestTimestamp!!) null else timestamp
                }
            }


            analyticsEventName?.let {
                // Counts every fetched document, including filtered ones.
                d_2.b().f(QueryAnalyticsEvent(it, source, data.c.b.b.size))
            }

            if(nextKey!=null) {
                // Last timestamp 1000 becomes 1001 when latestTimestamp is set, 999 otherwise.
                nextKey = nextKey + (if (hasViewedRecently) 1 else -1)
            }

            Z0(resultItems, prevKey, nextKey, Int.MIN_VALUE, Int.MIN_VALUE)

        } catch (e: Exception) {
            e.printStackTrace()
            Y0_2<Long, FeedItem>(e)
        }
    }

}
