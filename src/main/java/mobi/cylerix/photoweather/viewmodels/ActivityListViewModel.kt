/*
 * Pages the signed-in user's entries from the ws_activities collection of the "social" Firebase
 * app through a Paging 3 Pager. The init block builds the first query and loader, and
 * filterAdministrative later swaps in a narrower query and invalidates the loader. When no user is
 * signed in, both the query and the loader stay null.
 */
package mobi.cylerix.photoweather.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.cachedIn
import androidx.paging.PagingConfig
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import app.places.ServiceLocatorThunk
import feed.FirestorePagingSource
import app.premium.SocialBadgeController

class ActivityListViewModel(application: Application) : AndroidViewModel(application) {

    var badgeController: SocialBadgeController? = null
    var activityQuery: Query? = null
    var activityType: String
    var activityLoader: FirestorePagingSource? = null

    init {
        val user = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser
        val query = when (user) {
            null -> null
            else -> FirebaseFirestore.getInstance(FirebaseApp.getInstance("social"))
                .collection("ws_activities")
                .whereEqualTo("activityUserId", user.uid)
        }
        activityQuery = query
        activityType = "activity"

        activityLoader = if (query != null) FirestorePagingSource(query, "activity", null) else null
    }

    /**
     * This is declared after the init block, so the Pager is only built once activityQuery and
     * activityType are set; cachedIn keeps loaded pages across collectors for the ViewModel's
     * lifetime.
     */
    val pagingFlow = Pager(
        config = PagingConfig(10),
        pagingSourceFactory = ServiceLocatorThunk(this, 8) as () -> FirestorePagingSource
    ).flow.cachedIn(viewModelScope)

    fun filterAdministrative(administrative: Boolean) {
        val user = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser
        activityQuery = when (user) {
            null -> null
            else -> FirebaseFirestore.getInstance(FirebaseApp.getInstance("social"))
                .collection("ws_activities")
                .whereEqualTo("activityUserId", user.uid)
                .whereEqualTo("administrative", administrative)
        }

        activityType = when (administrative) {
            true -> "activity_admin"
            false -> "activity"
        }

        // Invalidating a PagingSource that a Pager is reading makes the Pager ask its factory for
        // a new source; the safe call skips this when no user was signed in at init and the loader
        // stayed null.
        activityLoader?.invalidate()
    }
}
