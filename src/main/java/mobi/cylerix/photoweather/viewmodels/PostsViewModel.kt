package mobi.cylerix.photoweather.viewmodels

import analytics.api.Marker
import android.app.Application
import android.location.Address
import androidx.core.net.toUri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import com.bumptech.glide.Glide
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.Query
import app.places.ServiceLocatorThunk
import feed.FirestorePagingSource
import badge.share.ImageLoadListener
import java.util.Calendar
import app.location.LocationTracker
import app.media.store.MediaStoreHelper
import app.viewmodel.data.lastLocationAddress
import kotlin.jvm.internal.Ref
import mobi.cylerix.photoweather.features.social.model.SocialCategory
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.features.social.model.SocialUser
import posts.ListingType
import posts.PostQueries
import app.premium.GeocoderWrapper
import app.premium.SocialBadgeController
import whitelist.ShareHelper

class PostsViewModel(application: Application) : AndroidViewModel(application) {

    var analyticsCenter: Marker? = null
    var locationTracker: LocationTracker? = null
    var geocoderWrapper: GeocoderWrapper? = null
    var badgeController: SocialBadgeController? = null

    var pageSize = 0
    var startTime: Long? = null
    var endTime: Long? = null
    var sourceAppFilter: String? = null
    var pageCount = 0
    var pageIndex = 0
    var userIdFilter: SocialUser? = null
    var currentCategory: SocialCategory? = null

    /**
     * Null when nobody is signed in to the "social" app.
     */
    var currentUser: String? = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser?.uid

    // Start of the current day.
    val dayStart: Calendar = Calendar.getInstance().also { date ->
        date[Calendar.HOUR_OF_DAY] = 0
        date[Calendar.MINUTE] = 0
        date[Calendar.SECOND] = 0
        date[Calendar.MILLISECOND] = 0
    }

    var feedMode: ListingType = ListingType.FEED
    var postsQuery: Query
    var feedType: String
    var postsPager: FirestorePagingSource

    init {
        // When signed in, the user's own uid is added to the featured owners.
        val featuredOwners = when (currentUser) {
            null -> listOf("WS_ADMIN_USER", "FEATURED")
            else -> listOf(currentUser!!, "WS_ADMIN_USER", "FEATURED")
        }

        postsQuery = PostQueries.get().featured(featuredOwners)

        feedType = "posts_feed"

        postsPager = FirestorePagingSource(postsQuery, "posts_feed", null)
    }

    val pagingFlow = Pager(
        config = PagingConfig(10),
        pagingSourceFactory = ServiceLocatorThunk(this, 9) as () -> FirestorePagingSource
    ).flow.cachedIn(viewModelScope)

    fun reloadFeed() {
        feedMode = ListingType.FEED
        userIdFilter = null
        currentCategory = null
        val featuredOwners = mutableListOf("WS_ADMIN_USER", "FEATURED")
        // The uid is read again here, so a sign-in or sign-out since construction is reflected.
        currentUser = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser?.uid
        currentUser?.let {
            featuredOwners.add(it)
        }
        postsQuery = PostQueries.get().featured(featuredOwners)

        feedType = "posts_feed"
        // The pager from init is kept and only invalidated. The fields above are set first so a
        // reload sees them.
        postsPager.invalidate()
    }

    /** Reloads the list with its own query (the feed, a profile's posts, a category or a place). */
    fun reloadPosts() = postsPager.invalidate()

    fun openPost(post: SocialPost) {
        val imagePath = post.localImagePath
        // The local file is shared only for the filtered user's own non-mp4 post whose file still
        // exists. Otherwise the remote image is used, and nothing happens if imageUrl is null.
        if (post.userId == userIdFilter?.id && post.mimeType?.substringAfterLast('/') != "mp4" && imagePath != null && MediaStoreHelper.exists(
                imagePath.toUri())) {
            ShareHelper.share(
                getApplication(),
                imagePath.toUri(),
                null)
        } else {
            post.imageUrl?.let { url ->
                val app = getApplication<Application>()
                // Loaded with the application context, so the preload is not tied to any screen's
                // lifecycle.
                Glide.with(app)
                    .asBitmap()
                    .load(url)
                    .listener(ImageLoadListener(app, 1))
                    .preload() // Cache image before share intent is assembled.

            }
        }
    }


    // What PostsFragment's filter buttons applied last: the scope and period indexes (the date is dayStart).
    var appliedScope = 0
    var appliedPeriod = 0

    /**
     * The feed's filters: posts of one source app (null for all) and, for a period (1 that day, 2 that week,
     * 3 that month, 0 any time), those from its start to the end of [date]; the next paging source reads them.
     */
    fun setFilter(scope: String?, period: Int, date: Long) {
        sourceAppFilter = scope
        val days = when (period) { 1 -> 1; 2 -> 7; 3 -> 30; else -> 0 }
        val dayMillis = 86_400_000L
        startTime = if (days == 0) null else date + dayMillis - days * dayMillis
        endTime = if (days == 0) null else date + dayMillis - 1
    }

    /** The address of the device's best known location (first geocoder match), or null. */
    suspend fun currentAddress(): Address? = Ref.ObjectRef<Address>().also { lastLocationAddress(this, it) }.element

    /** Deletes the user's own post and reloads the list. */
    fun deletePost(post: SocialPost) {
        app.data.Analytics.posts().document(post.id).delete().addOnSuccessListener { postsPager.invalidate() }
    }

    /** Takes a post out of the feed (no longer featured) and reloads the list. */
    fun removePostFromFeed(post: SocialPost) {
        app.data.Analytics.posts().document(post.id).update(mapOf(
            "featured" to false,
            "followersIds" to com.google.firebase.firestore.FieldValue.arrayRemove("FEATURED", "WS_ADMIN_USER")
        )).addOnSuccessListener { postsPager.invalidate() }
    }
}
