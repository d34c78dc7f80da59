/*
 * Pages feed items from a Firestore query by timestamp, and picks the device cache or the default
 * source from times kept in shared preferences. Without latestTimestamp it walks backwards in
 * descending order from oldestTimestamp or the current time. With latestTimestamp it walks
 * forwards in ascending order, using oldestTimestamp as a second bound when that is set. Each page
 * drops private, shadowed, other-app and hidden users' documents, posts an analytics event with
 * the read count, and moves the next key one step past the last timestamp.
 */
package feed

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.Source
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.greenrobot.eventbus.EventBus
import analytics.QueryAnalyticsEvent
import app.premium.SocialBadgeController
import android.content.Context
import android.os.Build
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import mobi.cylerix.photoweather.features.social.model.SocialUser
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class FirestorePagingSource(

    private val query: Query?,
    private val queryIdKey: String,
    private val userSource: SocialBadgeController?

) : PagingSource<Long, FeedItem>() {

    var oldestTimestamp: Long? = null
    /**
     * When this is non-null, every load switches to forward, ascending paging.
     */
    var latestTimestamp: Long? = null
    /**
     * When set, documents whose sourceApp differs are hidden unless the current user owns them.
     */
    var sourceAppFilter: String? = null

    private val preferences = this.query?.firestore?.app?.let {
        it.applicationContext.getSharedPreferences("q_call_time", Context.MODE_PRIVATE)
    }
    private val loadStartTime: Long = System.currentTimeMillis()
    /**
     * Time of the last network refresh for this query id; it is 0 when never stored, so the first
     * load counts as expired.
     */
    private val cachedTime = preferences?.getLong(queryIdKey, 0L) ?: 0L
    /**
     * Lowest append key already fetched from the network; starting at Long.MAX_VALUE sends the
     * first keyed append to the network.
     */
    private var lastCachedTime = preferences?.getLong("${queryIdKey}_last_cached", Long.MAX_VALUE) ?: Long.MAX_VALUE
    /**
     * The remote config value is in minutes; for example, 5 gives 300000 milliseconds.
     */
    private val cacheTimeLimitMillis = 60_000 * FirebaseRemoteConfig.getInstance(FirebaseApp.getInstance("social")).getLong("cache_time_limit")
    private val currentUserId = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser?.uid

    /**
     * Only known query ids map to an event name; any other id posts no analytics.
     */
    private val analyticsEventName: String? = when {
        queryIdKey == "posts_feed" -> "social_db_read_following_post_list_load"
        queryIdKey == "activity" -> "social_db_read_activity_list_load"
        queryIdKey == "activity_admin" -> "social_db_read_activity_list_load"
        queryIdKey.startsWith("posts_user") -> "social_db_read_profile_post_list_load"
        queryIdKey.startsWith("explore_category") -> "social_db_read_category_post_list_load"
        else -> null
    }

    fun logInvalidated() {
        if (Build.ID != null && Log.isLoggable("Paging", Log.DEBUG)) {
            Log.d("Paging", "Invalidated PagingSource $this", null)
        }
    }
    /**
     * Returning null means a refresh is not anchored to the previously viewed position.
     */
    override fun getRefreshKey(state: PagingState<Long, FeedItem>): Long? = null

    override suspend fun load(params: LoadParams<Long>): LoadResult<Long, FeedItem> {
        val dbQuery = query ?: return LoadResult.Error(IllegalArgumentException("No query to perform"))
        val hasViewedRecently = latestTimestamp != null
        var prevKey: Long? = null
        var nextKey: Long? = null
        val resultItems = ArrayList<FeedItem>()
        val key = params.key
        // Zero or negative sizes fall back to 10 items per page.
        val loadSize = if (params.loadSize > 0) params.loadSize else 10

        // Prepend loads ask for items newer than the key.
        val isPrepending = params is LoadParams.Prepend
        val queryToPerform = if (hasViewedRecently) {

            // Example: with latestTimestamp 1000 and no key, an append asks for timestamps above
            // 1000 and a prepend asks for those up to 1000.
            val forwardsKey = key ?: latestTimestamp ?: System.currentTimeMillis()
            var paginatedForwardsQuery = if (isPrepending) dbQuery.whereLessThanOrEqualTo("timestamp", forwardsKey)
                else dbQuery.whereGreaterThan("timestamp", forwardsKey)

            // Here oldestTimestamp is the upper bound for appends and the lower bound for
            // prepends.
            if (oldestTimestamp != null) {
                paginatedForwardsQuery =
                    if (isPrepending) paginatedForwardsQuery.whereGreaterThan("timestamp", oldestTimestamp!!)
                    else paginatedForwardsQuery.whereLessThanOrEqualTo("timestamp", oldestTimestamp!!)
            }
            paginatedForwardsQuery.orderBy("timestamp", Query.Direction.ASCENDING)

        } else {

            val backwardsKey = key ?: oldestTimestamp ?: System.currentTimeMillis()
            (if (isPrepending) dbQuery.whereGreaterThan("timestamp", backwardsKey) else dbQuery.whereLessThanOrEqualTo("timestamp", backwardsKey))
                .orderBy("timestamp", Query.Direction.DESCENDING)
        }.limit(loadSize.toLong())

        val source: Source
        // Only refresh and append loads with a non-blank key may read the cache; every other load
        // goes to the default source.
        if(queryIdKey.isNotBlank() && (params is LoadParams.Refresh || params is LoadParams.Append)) {

            // Example: with a limit of 300000, a load starting 400000 ms after cachedTime is
            // expired, and only a keyless load records the new time.
            val isCacheExpired = loadStartTime - cachedTime > cacheTimeLimitMillis
            if (isCacheExpired) {
                if (key == null) {
                    preferences?.edit()?.putLong(queryIdKey, loadStartTime)?.apply()
                    source = Source.DEFAULT
                } else source = Source.DEFAULT

            } else if (key != null && key < lastCachedTime) {
                // A key below every earlier one reaches a page not yet fetched from the network,
                // so it is recorded and read from the default source.
                preferences?.edit()?.putLong("${queryIdKey}_last_cached", key)?.apply()
                lastCachedTime = key
                source = Source.DEFAULT

            } else {
                // An unexpired time with an already fetched key reads only the local cache.
                source = Source.CACHE
            }

        } else {
            source = Source.DEFAULT
        }

        return try {
            val task = queryToPerform.get(source)
            // Bridges the task listener into the coroutine; a failed task throws here and becomes
            // an error page below.
            val data: QuerySnapshot = suspendCoroutine { continuation ->
                task.addOnCompleteListener { completedTask ->
                    val exception = completedTask.exception
                    if (exception == null) {
                        continuation.resume(completedTask.result)
                    } else {
                        continuation.resumeWithException(exception)
                    }
                }
            }

            // Signed-out refreshes start with a FeedItem built without arguments.
            if(params is LoadParams.Refresh && currentUserId == null){
                resultItems.add(FeedItem())
            }
            val loadTimestamp = if (hasViewedRecently) latestTimestamp else oldestTimestamp
            val currentSocialUser = userSource?.currentUser?.user

            for (document in data.documents) {

                val timestamp = document.getLong("timestamp")

                // prevKey becomes the first document's timestamp only for signed-in users when
                // neither bound is set; otherwise no prepend is offered.
                if(prevKey == null){
                    if(currentUserId != null && loadTimestamp == null) {
                        prevKey = timestamp
                    }
                }

                val itemUserId = document.getString("userId")
                val shouldBeHiddenAsPrivate = document.getBoolean("private") ?: false
                val differentAppItem = sourceAppFilter?.let { document.getString("sourceApp") != it } == true
                // A shadowUntil of 0 shadows the post forever, a later time shadows it until then,
                // and a missing value means it is not shadowed.
                val isShadowBlocked = document.getLong("shadowUntil")
                        ?.let { it == 0L || it > System.currentTimeMillis() }
                        ?: false

                // Posts by the current user ignore these flags, but posts by users the current
                // user has hidden are always dropped.
                val userBlockPost = itemUserId != currentUserId && (isShadowBlocked || shouldBeHiddenAsPrivate || differentAppItem)
                val blockedByMe = currentSocialUser?.hiddenUsersIds?.contains(itemUserId) == true

                if (!blockedByMe && !userBlockPost) {
                    resultItems.add(FeedItem(document))
                }

                if(currentUserId != null) {
                    // nextKey follows the last document even when that document was filtered out,
                    // and stays null for signed-out users, which ends appending.
                    nextKey = if (hasViewedRecently && timestamp!=null && oldestTimestamp!=null && timestamp > oldestTimestamp!!) null else timestamp
                }
            }


            analyticsEventName?.let {
                EventBus.getDefault().post(QueryAnalyticsEvent(it, source, data.size()))
            }

            if(nextKey!=null) {
                // Example: a backwards page ending at timestamp 500 gives a next key of 499, so
                // the next "up to" query skips the item at 500.
                nextKey = nextKey + (if (hasViewedRecently) 1 else -1)
            }

            LoadResult.Page(resultItems, prevKey, nextKey, LoadResult.Page.COUNT_UNDEFINED, LoadResult.Page.COUNT_UNDEFINED)

        } catch (e: Exception) {
            // Query and conversion failures return an error page instead of throwing.
            e.printStackTrace()
            LoadResult.Error(e)
        }
    }

}
