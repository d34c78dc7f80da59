/*
 * Loads social posts for the map around a position and feeds them into a clustering structure.
 * loadPostsNear turns a 3x3 grid of points around the position into area codes and drops the codes
 * already loaded this session. It then posts LoadStarted on the EventBus and splits the remaining
 * codes between server queries and cache queries, depending on how long ago each code was last
 * fetched from the server. Each query's completion goes through onPostsLoaded, which logs the read
 * and adds posts with valid coordinates to clusterManager. loadedAreaCodes and clusterManager are
 * public state that lasts across calls for the life of the view model.
 */
package mobi.cylerix.photoweather.viewmodels

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.Source
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import firestore.SocialFirestore

import java.util.concurrent.TimeUnit

import listeners.TasksCompleteListener

import maps.AreaCodeUtils
import maps.ClusterAlgorithm

import mobi.cylerix.photoweather.features.social.model.SocialPost

import org.greenrobot.eventbus.EventBus

class ExploreMapViewModel(application: Application) :
    AndroidViewModel(application) {

    data class LoadStarted(val areaCodes: Set<String>)
    /**
     * Hand-written equality that matches what a data class would give: two instances are equal
     * when their areaCodes lists (null included) and their anyNewElements flags both match.
     */
    class LoadFinished(val areaCodes: List<String>? = null,
                       val anyNewElements: Boolean = false) {

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            if (other !is LoadFinished) {
                return false
            }

            if (areaCodes != other.areaCodes ||
                anyNewElements != other.anyNewElements) {
                return false
            }

            return true
        }

        override fun hashCode(): Int {
            // A null list hashes to 0, and the flag then adds 1 or 0 after multiplying by 31, so
            // null with true gives 1.
            var result = areaCodes?.hashCode() ?: 0

            result = 31 * result + (if (anyNewElements) 1 else 0)

            return result
        }

        override fun toString(): String {
            return "LoadFinished(" +
                   "areaCodes=$areaCodes, " +
                   "anyNewElements=$anyNewElements)"
        }
    }

    /**
     * Area codes whose queries have already been issued this session; loadPostsNear skips them on
     * later calls.
     */
    val loadedAreaCodes = HashSet<String>()
    val clusterManager = ClusterAlgorithm<SocialPost>()

    init {
        clusterManager.maxDistance = 200
    }

    fun onPostsLoaded(it: Task<QuerySnapshot>) {
        // The read is logged as CACHE only when the task succeeded and its snapshot came from the
        // local cache; failures and server results are logged as DEFAULT.
        val metricsSource =
            if (it.isSuccessful && it.result?.metadata?.isFromCache == true) Source.CACHE
            else Source.DEFAULT

        if (it.isSuccessful) {
            it.result?.documents?.apply {
                // Logs the number of documents returned, which is zero for an empty result.
                SocialFirestore.logRead(
                    getApplication(),
                    "social_db_read_map_load",
                    metricsSource,
                    size
                )
                for (document in this) {
                    // Documents that map to null or lack valid coordinates are dropped, so
                    // clusterManager only holds posts that can be placed.
                    val socialPost = document.toObject(SocialPost::class.java)
                    if (socialPost != null) {
                        if (socialPost.hasValidLatLng()) {
                            clusterManager.addItem(socialPost)
                        }
                    }
                }
            }
        } else {
            // A failed query is still logged as one DEFAULT read.
            SocialFirestore.logRead(
                getApplication(),
                "social_db_read_map_load",
                metricsSource,
                1
            )
        }
    }

    fun loadPostsNear(position: LatLng) {
        val sourceDefault = Source.DEFAULT
        val sourceCache = Source.CACHE

        val results = HashSet<String>()
        // Latitude and longitude are each offset by -10, 0 and +10 degrees, giving nine sample
        // points and at most nine distinct codes (fewer when neighbours share a code or lie past a
        // pole).
        for (x in -1..1) {
            for (y in -1..1) {
                val lat = (position.latitude + 10 * x)
                // Points past a pole are skipped rather than wrapped.
                if (lat > 90.0 || lat < -90.0) {
                    continue
                }

                var lng = (position.longitude + 10 * y)
                // Longitude is wrapped back into range: 185 becomes 185 % 180 = 5, then -175, and
                // -185 becomes -5, then 175.
                if (lng > 180.0) {
                    lng %= 180
                    lng += -180
                } else if (lng < -180.0) {
                    lng %= 180.0
                    lng += 180.0
                }
                results.add(AreaCodeUtils.getAreaCode(lat, lng))
            }
        }
        // remove areaCodes that we already loaded
        results.removeAll(loadedAreaCodes)
        // When every code is already loaded, no event is posted and no query is made.
        if (results.isEmpty()) {
            return
        }

        EventBus.getDefault().post(
            LoadStarted(
                HashSet(results)
            )
        )

        val areaCodesCache = ArrayList<String>()
        val areaCodesDefault = ArrayList<String>()
        // DEFAULT and SERVER both map to the same list; only the DEFAULT and CACHE entries are
        // read below.
        val areaCodes = HashMap<Source, ArrayList<String>>()
        areaCodes[sourceCache] = areaCodesCache
        areaCodes[sourceDefault] = areaCodesDefault
        areaCodes[Source.SERVER] = areaCodesDefault

        val context = getApplication<Application>()
        context?.apply {
            val remoteConfig = FirebaseRemoteConfig
                .getInstance(FirebaseApp.getInstance("social"))

            // time limit from remoteConfig is in minutes, converted to milliseconds
            val cacheTimeLimit = remoteConfig.getLong(
                "cache_time_limit"
            ) * 60000

            val sharedPreferences =
                getSharedPreferences("q_call_time", Context.MODE_PRIVATE)

            val now = System.currentTimeMillis()
            val editor = sharedPreferences.edit()
            for (areaCode in results) {
                val key = "areaCode_$areaCode"
                // A code that has never been fetched reads 0, so it goes to the server list unless
                // the limit is larger than the current epoch time.
                val lastTime = sharedPreferences.getLong(key, 0)

                // The stored time is refreshed only for codes sent to the server, so a code is
                // served from cache until the limit has passed since its last server fetch. With a
                // 30-minute limit (1,800,000 ms) and a fetch 10 minutes ago, the code goes to
                // cache.
                if ((now - lastTime) > cacheTimeLimit) {
                    editor.putLong(key, now)
                    areaCodesDefault.add(areaCode)
                } else {
                    areaCodesCache.add(areaCode)
                }
            }

            // All timestamp updates are written together in one asynchronous batch.
            editor.apply()
        } ?: run {
            areaCodesDefault.addAll(results)
        }

        val areaCodesDefaultFinal =
            areaCodes[sourceDefault]!!
        val areaCodesCacheFinal =
            areaCodes[sourceCache]!!

        // Age bound in days; a value of 0 or less leaves the query without that bound.
        val oldDataLimit =
            FirebaseRemoteConfig
                .getInstance(FirebaseApp.getInstance("social"))
                .getLong("explore_map_days_limit")

        val tasks = ArrayList<Task<QuerySnapshot>>()
        if (areaCodesDefaultFinal.isNotEmpty()) {
            // With a positive limit, a timestamp condition through n is added with now minus that
            // many days (7 days is 604,800,000 ms back). Both branches order the posts newest
            // first and pass the finished task to onPostsLoaded.
            val task = if (oldDataLimit > 0)
                SocialFirestore
                    .getPostsRef()
                    .whereIn(
                        "areaCodeLarge",
                        areaCodesDefaultFinal
                    )
                    .n(
                        "timestamp",
                        System.currentTimeMillis() -
                                TimeUnit
                                    .DAYS
                                    .toMillis(oldDataLimit)
                    )
                    .orderBy(
                        "timestamp",
                        Query
                            .Direction
                            .DESCENDING
                    )
                    .get()
                    .addOnCompleteListener { task ->
                        onPostsLoaded(task)
                    }
            else
                SocialFirestore
                    .getPostsRef()
                    .whereIn(
                        "areaCodeLarge",
                        areaCodesDefaultFinal
                    )
                    .orderBy(
                        "timestamp",
                        Query
                            .Direction
                            .DESCENDING
                    )
                    .get()
                    .addOnCompleteListener { task ->
                        onPostsLoaded(task)
                    }
            tasks.add(task)
        }
        if (areaCodesCacheFinal.isNotEmpty()) {
            // The same query as above, but read only from the local cache.
            val task = if (oldDataLimit > 0)
                SocialFirestore
                    .getPostsRef()
                    .whereIn(
                        "areaCodeLarge",
                        areaCodesCacheFinal
                    )
                    .n(
                        "timestamp",
                        System.currentTimeMillis() -
                                TimeUnit
                                    .DAYS
                                    .toMillis(oldDataLimit)
                    )
                    .orderBy(
                        "timestamp",
                        Query
                            .Direction
                            .DESCENDING
                    )
                    .get(sourceCache)
                    .addOnCompleteListener { task ->
                        onPostsLoaded(task)
                    }
            else
                SocialFirestore
                    .getPostsRef()
                    .whereIn(
                        "areaCodeLarge",
                        areaCodesCacheFinal
                    )
                    .orderBy(
                        "timestamp",
                        Query
                            .Direction
                            .DESCENDING
                    )
                    .get(sourceCache)
                    .addOnCompleteListener { task ->
                        onPostsLoaded(task)
                    }
            tasks.add(task)
        }

        if (tasks.isEmpty()) {
            return
        }

        // The listener receives the whole task list and is attached to fire once all queries have
        // finished. The codes are marked loaded right after the queries are issued, not when they
        // finish, so a second call while loading does not request them again.
        Tasks.whenAll(tasks).addOnCompleteListener(
            TasksCompleteListener(
                tasks
            )
        )

        // save loaded areas for current session
        loadedAreaCodes.addAll(results)
    }
}
