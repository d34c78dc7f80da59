/*
 * Shows social activity entries as a paged list and turns EventBus events into filtering,
 * reloading and navigation. onCreateView needs a current user on the Firebase app named "social".
 * Without one, the list is hidden and an unavailable message is shown. With one, two coroutine
 * jobs feed the current adapter: one collects the view model's paging flow and the other its load
 * states. A reload event swaps in a new adapter and restarts both jobs, and a reset event cancels
 * them. Item taps dim the view while a Firestore read for the post or user runs.
 */
package app.activitylist

import analytics.api.AnalyticsRegistry
import analytics.api.Marker
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.tasks2.TaskCallback
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.Source
import app.shared.TemperatureFormatter
import remoteconfig.RemoteConfig
import databinding.BadgeDetailBinding
import events.ActivityItemEvent
import events.ActivityListResetEvent
import events.ActivityReloadEvent
import events.AdministrativeModeEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import listeners.ActivityResultListener
import app.social.feed.BaseFragment
import app.di.AppComponent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.ActivityListViewModel
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import app.data.Analytics
import app.premium.SocialBadgeController

class ActivityListFragment : BaseFragment() {
    companion object {}

    /**
     * Must be an AnalyticsRegistry at runtime, because the item-tap handler casts it to one.
     */
    lateinit var analyticsCenter: Marker
    /**
     * Null before a signed-in view is built and after destroy or reset, so every use goes through
     * a safe call.
     */
    var feedAdapter: SocialActivityAdapter? = null
    lateinit var pagerAdapter: TemperatureFormatter
    lateinit var remoteConfig: RemoteConfig
    /**
     * ActivityPostOpenListener reads its current user to decide whether a shadowed post may open.
     */
    lateinit var userManagerRepository: SocialBadgeController

    val activityViewModel: ActivityListViewModel by viewModels()
    val dataViewModel: DataViewModel by activityViewModels()
    /**
     * Handles of the two running collectors, kept so that destroy, reload and reset can cancel
     * them.
     */
    private var loadJob: Job? = null
    private var refreshJob: Job? = null

    override fun inject(component: AppComponent) {
        // Each provider result is cast, and a result of another type throws ClassCastException
        // here.
        analyticsCenter = component.markerProvider.get() as Marker
        remoteConfig = component.remoteConfigProvider.get() as RemoteConfig
        userManagerRepository = component.socialBadgeControllerProvider.get() as SocialBadgeController
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // remoteConfig is lateinit, so inject must have run before this line reads it.
        pagerAdapter = TemperatureFormatter(parentFragmentManager, remoteConfig)
        val binding = BadgeDetailBinding.inflate(inflater, container)
        binding.headerLayout.visibility = android.view.View.GONE
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.messageView.setText(R.string.social_firestore_error_unavailable)

        // FirebaseApp.getInstance throws IllegalStateException if no app named "social" was
        // initialized.
        if (FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser != null) {
            // Missing arguments and a missing key both give false, so the filter starts off.
            activityViewModel.filterAdministrative(arguments?.getBoolean("administrative", false) ?: false)
            val adapter = SocialActivityAdapter()
            feedAdapter = adapter
            binding.recyclerView.setAdapter(adapter)
            // Both jobs are cancelled when the view is destroyed, unless a reset event cancels
            // them first.
            loadJob = lifecycleScope.launch(block = LoadActivitiesCollector(this, adapter))
            refreshJob = lifecycleScope.launch(block = ObserveActivityItemsCollector(adapter, binding, this))
            binding.swipeRefreshLayout.setOnRefreshListener(ActivityResultListener(adapter, 27))
        } else {
            binding.recyclerView.visibility = android.view.View.GONE
            binding.messageView.visibility = android.view.View.VISIBLE
        }

        return binding.root
    }

    override fun onDestroyView() {
        // Cancelling here stops collection into an adapter whose view is gone, and clearing
        // feedAdapter makes a later removal from ActivityPostOpenListener do nothing.
        loadJob?.cancel()
        refreshJob?.cancel()
        feedAdapter = null
        super.onDestroyView()
    }

    @Subscribe
    fun onEvent(event: AdministrativeModeEvent) {
        // Only ADMINISTRATIVE turns the filter on, and any other value turns it off.
        activityViewModel.filterAdministrative(event == AdministrativeModeEvent.ADMINISTRATIVE)
        feedAdapter?.notifyDataSetChanged()
    }

    @Subscribe
    fun onEvent(event: ActivityReloadEvent) {
        // Reload always clears the administrative filter, stops both old collectors and starts the
        // pair again on a fresh adapter kept in feedAdapter.
        activityViewModel.filterAdministrative(false)
        loadJob?.cancel()
        refreshJob?.cancel()
        val adapter = SocialActivityAdapter()
        feedAdapter = adapter
        loadJob = lifecycleScope.launch(block = RefreshActivitiesCollector(this, adapter))
        refreshJob = lifecycleScope.launch(block = ReloadActivitiesCollector(this, adapter))
    }

    @Subscribe
    fun onEvent(event: ActivityListResetEvent) {
        loadJob?.cancel()
        refreshJob?.cancel()
        feedAdapter = null
    }

    @Subscribe
    fun onEvent(event: ActivityItemEvent) {
        (analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")?.logEvent(null, "social_activity_list_item_click")
        // A profile tap opens the profile whatever the item type, and a null userId does nothing.
        if (event.profileClick) {
            event.activityItem.userId?.let { userId -> openUserProfile(userId) }
            return
        }

        val item = event.activityItem
        // Types map to the position passed to the post dialog: "LIKE" gives 1 and "COMMENT" gives
        // 0, for example. Unknown or null types are ignored.
        when (item.type) {
            "POST", "COMMENT", "COMMENT_REPLY", "COMMENT_LIKE" -> openActivityPost(event, 0)
            "LIKE" -> openActivityPost(event, 1)
            "FOLLOW" -> item.userId?.let { userId -> openUserProfile(userId) }
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, so events arrive only while the fragment is started and it is never
        // registered twice, which EventBus rejects.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    fun openActivityPost(item: ActivityItemEvent, position: Int) {
        // A reshare opens the shared original. A null id does nothing and leaves the view
        // undimmed.
        val postId = if (item.activityItem.reshare) item.activityItem.sharedPostId else item.activityItem.postId
        if (postId != null) {
            // Alpha 127 of 255 dims the view by about half until ActivityPostOpenListener clears
            // the foreground.
            view?.foreground = ColorDrawable(Color.argb(127, 0, 0, 0))
            Analytics.posts().document(postId).get(Source.DEFAULT).addOnCompleteListener(ActivityPostOpenListener(this, item, position))
        }
    }

    fun openUserProfile(userId: String) {
        view?.foreground = ColorDrawable(Color.argb(127, 0, 0, 0))
        // The same value is passed both as the read source and to TaskCallback.
        val tag = Analytics.getSource(requireContext(), "user_$userId")
        Analytics.users().document(userId).get(tag).addOnCompleteListener(TaskCallback(8, this, tag))
    }
}
