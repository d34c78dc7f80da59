/*
 * Shows a paged list of posts in a RecyclerView, where the fragment's arguments pick which posts
 * are listed. onCreateView reads a user, a category or a place from the arguments. It builds a
 * Firestore query, stores it with a mode and feed key in PostsViewModel, and invalidates the pager
 * so pagingFlow emits pages for the SocialFeedAdapter. The scope, period and date controls only
 * change pending fields in the fragment, and the reset button copies them into the view model's
 * applied fields and calls setFilter. Between onStart and onStop the fragment is registered on the
 * default EventBus. Its @Subscribe methods handle login and logout, post and profile taps, likes
 * and context-menu actions.
 */
package app.social.feed

import prompts.BaseActivity
import app.dispatch2.HiltContextWrapper
import app.ui.SocialDetailDialog
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.DatePickerDialog
import android.content.Context
import android.content.res.ColorStateList
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import remoteconfig.RemoteConfig
import databinding.FragmentPostsBinding
import events.ModeEvent
import events.PostPickerArgs
import events.PostContextMenuEvent
import events.PostLikeEvent
import events.PostProfileClickEvent
import events.CaptureMode
import events.OverlaySelectedEvent
import events.ActivityReloadEvent
import events.ActivityListResetEvent
import events.LoginRequiredEvent
import app.shared.TemperatureFormatter
import geo.nearbyOSMAreas
import geo.simpleOSMArea
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialCategory
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.photoweather.overlays.data.SkinFirebaseData
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photoweather.viewmodels.PostsViewModel
import posts.ListingType
import app.data.Analytics
import app.photo.filters.AppSettings
import skinindex.SkinFirebaseIndex as SkinFirebaseDataRepository
import app.di.AppComponent
import app.ui.CategoryLoader
import mobi.cylerix.photoweather.features.social.model.SocialPost
import app.premium.SocialBadgeController
import analytics.api.AnalyticsRegistry

/**
 * Fields are filled by inject rather than by a Hilt graph, so they are usable only after
 * BaseFragment has called inject.
 */
class PostsFragment : BaseFragment() {

    @Inject lateinit var settings: AppSettings
    @Inject lateinit var remoteConfig: RemoteConfig
    @Inject lateinit var skinFirebaseDataRepository: SkinFirebaseDataRepository
    @Inject lateinit var socialCategoriesRepository: CategoryLoader
    @Inject lateinit var userManagerRepository: SocialBadgeController

    /**
     * Built in onCreateView from parentFragmentManager and remoteConfig; the adapter gets its own
     * formatter built from the context and settings instead.
     */
    lateinit var temperatureFormatter: TemperatureFormatter

    /**
     * Set in onCreateView and cleared in onDestroyView; handlers reach it through safe calls, so
     * they do nothing while no view exists.
     */
    private var binding: FragmentPostsBinding? = null
    /**
     * Replaced on every onCreateView and nulled in onDestroyView; event handlers use it with safe
     * calls so row updates are skipped when no view exists.
     */
    var postsAdapter: SocialFeedAdapter? = null

    /**
     * Pulls each dependency from its provider on the component and casts it to the field's type; a
     * provider returning another type fails here with ClassCastException.
     */
    override fun inject(component: AppComponent) {
        settings = component.appSettingsProvider.get() as AppSettings
        remoteConfig = component.remoteConfigProvider.get() as RemoteConfig
        skinFirebaseDataRepository = component.skinFirebaseIndexProvider.get() as SkinFirebaseDataRepository
        socialCategoriesRepository = component.categoryLoaderProvider.get() as CategoryLoader
        userManagerRepository = component.socialBadgeControllerProvider.get() as SocialBadgeController
    }

    private val dataViewModel: DataViewModel by activityViewModels()

    /**
     * Read at construction and again on each start from the "social" app. Login and logout events
     * keep it current in between.
     */
    private var currentUserId: String? =
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser?.uid

    /**
     * Scoped to this fragment, so the query, feed mode and applied filters it holds outlive a
     * single view of the fragment.
     */
    internal val postsViewModel: PostsViewModel by viewModels()

    // Filter option
    private var selectedScope = 0
    private var selectedPeriod = 0

    /**
     * Pending day filter, set to local midnight at construction and overwritten by the date
     * picker; because it stays at midnight, its millis can be compared exactly with dayStart and
     * baseDate.
     */
    private val today: Calendar = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    /**
     * Two-digit day, month and year separated by dots, used for every label of the date button.
     */
    private val dateFormat = SimpleDateFormat("dd.MM.yy", Locale.getDefault())
    /**
     * Midnight of the day the fragment was built; never changed, it is the default the reset
     * copies back into today and the value updateFilterButtons treats as "no date filter".
     */
    private val baseDate: Calendar = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    /**
     * Starts playback at the adapter's current position once scrolling stops and pauses it during
     * drag or fling; added in onCreateView and removed in onDestroyView.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                postsAdapter?.playPlayerAtCurrentPosition()
            } else {
                postsAdapter?.pausePlayer()
            }
        }
    }

    /**
     * Picks one of three states by comparing pending with applied filters. If they match and all
     * are defaults, the button is hidden and disabled. If they match and are not defaults, it
     * shows the reset icon. If they differ, it shows the tinted apply icon. For example, with
     * scope 1 selected and scope 0 applied, the apply icon appears.
     */
    fun updateFilterButtons(binding: FragmentPostsBinding, colorStateList: ColorStateList) {
        // The date button only matters when a period is chosen; INVISIBLE rather than GONE keeps
        // its space in the layout.
        binding.buttonDate.visibility = if (selectedPeriod != 0) View.VISIBLE else View.INVISIBLE
        val buttonReset = binding.buttonReset
        // Enabled up front because only the all-defaults case turns it off again.
        buttonReset.isEnabled = true
        if (selectedScope == postsViewModel.appliedScope &&
            selectedPeriod == postsViewModel.appliedPeriod &&
            today.timeInMillis == postsViewModel.dayStart.timeInMillis
        ) {
            // Compares against baseDate, the construction-day midnight, not against the current
            // clock.
            if (selectedScope == 0 && selectedPeriod == 0 && today.timeInMillis == baseDate.timeInMillis) {
                // Default filters are applied: nothing to apply or reset
                buttonReset.visibility = View.INVISIBLE
                buttonReset.isEnabled = false
                return
            }
            buttonReset.visibility = View.VISIBLE
            buttonReset.setImageResource(R.drawable.ic_filter_reset)
            // Clearing the tint lets the reset icon show its own colours, unlike the red apply
            // icon.
            buttonReset.imageTintList = null
            return
        }
        buttonReset.visibility = View.VISIBLE
        buttonReset.setImageResource(R.drawable.ic_filter_apply)
        buttonReset.imageTintList = colorStateList
    }

    /**
     * Only the first non-null argument, checked as user, then category, then place, changes the
     * view model. With none, the mode and query already held by the view model stay as they are.
     * Each branch ends with invalidate so the pager reloads with the new query.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        temperatureFormatter = TemperatureFormatter(parentFragmentManager, remoteConfig)

        val binding = FragmentPostsBinding.inflate(inflater, container)
        this.binding = binding
        val user = arguments?.getParcelable<SocialUser>(ARGUMENT_USER)
        val category = arguments?.getParcelable<SocialCategory>(ARGUMENT_CATEGORY)
        val place = arguments?.getParcelable<Address>(ARGUMENT_PLACE)

        if (user != null) {
            val viewModel = postsViewModel
            viewModel.feedMode = ListingType.POSTS
            viewModel.userIdFilter = user
            viewModel.currentCategory = null
            // Lists only posts by this user; feedType carries the id, so user id "abc" gives
            // "posts_user_abc".
            viewModel.postsQuery = Analytics.posts().whereEqualTo("userId", user.id)
            viewModel.feedType = "posts_user_${user.id}"
            viewModel.postsPager.invalidate()
        } else if (category != null) {
            val viewModel = postsViewModel
            // A null result leaves the view model untouched, so the previous query and mode stay
            // in effect.
            val query: Query? = when (category.customCategoryType) {
                "followers" -> FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser?.let {
                    Analytics.posts().whereArrayContains(
                        "followersIds",
                        it.uid
                    )
                }

                "localGPS" -> {
                    // Requires both an available tracker and a last location; the query matches
                    // any area code in the list nearbyOSMAreas returns for that point.
                    if (viewModel.locationTracker?.available == true) {
                        val location = viewModel.locationTracker?.lastLocation
                        location?.let {
                            Analytics.posts().whereIn(
                                "areaCodeSmall",
                                location.latitude.nearbyOSMAreas(location.longitude)
                            )
                        }
                    } else {
                        null
                    }
                }

                "local" -> {
                    // Country code comes from the geocoded current address when tracking and a
                    // Geocoder are available, otherwise from the device locale; a null address
                    // also falls back to the locale.
                    var address: Address? = null

                    if (viewModel.locationTracker?.available == true &&
                        Geocoder.isPresent()
                    ) {
                        // runBlocking holds this thread until currentAddress returns, so the query
                        // is built before onCreateView continues.
                        runBlocking {
                            address = viewModel.currentAddress()
                        }
                    }
                    Analytics.posts()
                        .whereEqualTo("isoCountryCode", address?.countryCode ?: Locale.getDefault().country)
                }

                "global" -> Analytics.posts()
                else -> Analytics.posts().whereArrayContains("categories.selectedFor", category.id)
            }

            query?.let {
                viewModel.feedMode = ListingType.CATEGORY
                viewModel.userIdFilter = null
                viewModel.currentCategory = category
                viewModel.postsQuery = it
                // For category id "art" the key becomes "explore_category_art".
                viewModel.feedType = "explore_category_${category.id}"
                viewModel.postsPager.invalidate()
            }
        } else if (place != null) {
            val viewModel = postsViewModel
            viewModel.feedMode = ListingType.PLACE
            viewModel.userIdFilter = null
            viewModel.currentCategory = null
            // A place uses the single area code for its coordinates, whereas localGPS queries the
            // list of nearby areas.
            val simpleOSMArea = place.latitude.simpleOSMArea(place.longitude)
            viewModel.postsQuery = Analytics.posts().whereEqualTo("areaCodeSmall", simpleOSMArea)
            viewModel.feedType = "explore_search_$simpleOSMArea"
            viewModel.postsPager.invalidate()
        }

        // The title reads the argument, so a CATEGORY or PLACE mode kept from earlier without a
        // matching argument gets a null title.
        when (postsViewModel.feedMode) {
            ListingType.CATEGORY -> {
                binding.textTitle.visibility = View.VISIBLE
                binding.textTitle.text = category?.name
            }

            ListingType.PLACE -> {
                binding.textTitle.visibility = View.VISIBLE
                binding.textTitle.text = place?.locality
            }

            else -> {
                binding.textTitle.visibility = View.GONE
            }
        }

        // Tapping the header behaves like the back button when the view sits in an Activity.
        binding.layoutHeader.setOnClickListener { view -> (view.context as? Activity)?.onBackPressed() }

        val root = binding.root
        val context = root.context

        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false).apply {
            // Detached children go back to the pool, which matters because that pool is shared
            // between instances.
            recycleChildrenOnDetach = true
        }

        binding.recyclerView.let { it ->
            it.layoutManager = layoutManager
            // One pool is created lazily and kept in Analytics.buttonsRecycledViewPool, so every
            // instance of this fragment reuses the same view holders.
            if (Analytics.buttonsRecycledViewPool == null) {
                Analytics.buttonsRecycledViewPool = RecyclerView.RecycledViewPool()
            }
            it.setRecycledViewPool(Analytics.buttonsRecycledViewPool!!)
            it.addItemDecoration(DividerItemDecoration(context, layoutManager.orientation))
            it.addOnScrollListener(scrollListener)
        }

        // A new adapter is built for each view and replaces postsAdapter.
        val adapter = SocialFeedAdapter(
            context,
            TemperatureFormatter(context, settings),
            userManagerRepository,
            socialCategoriesRepository
        )
        postsAdapter = adapter

        binding.recyclerView.adapter = adapter

        // Runs only while the view lifecycle is alive; collectLatest cancels a pending submitData
        // when newer PagingData arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            postsViewModel.pagingFlow.collectLatest {
                adapter.submitData(it)
            }
        }

        // The spinner follows the refresh load state, so it also shows for refreshes started by
        // filters or invalidation.
        viewLifecycleOwner.lifecycleScope.launch {
            adapter.loadStateFlow.collectLatest { loadStates ->
                binding.swipeRefresh.isRefreshing = loadStates.refresh is LoadState.Loading
            }
        }

        // Pull-to-refresh reloads the current PagingSource through the adapter.
        binding.swipeRefresh.setOnRefreshListener {
            adapter.refresh()
        }

        // Red tint used only for the apply icon in updateFilterButtons.
        val colorStateList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red))

        // SCOPE

        val radioScopeList = arrayOf(
            getString(R.string.local_filter_country),
            getString(R.string.local_filter_week),
            getString(R.string.local_filter_province)
        )

        // Parallel to radioScopeList: index 0 sends null (no scope filter), 1 sends "WS" and 2
        // sends "PP" to setFilter, so both arrays must keep the same order and length.
        val radioScopeValues =
            arrayOf(null, "WS", "PP")

        // selectedScope is a fragment field, so a recreated view shows the label of the choice
        // kept from before.
        val scopeString = radioScopeList[selectedScope]

        binding.buttonScope.let { button ->
            button.text = scopeString
            // Picking an item changes only the pending scope and its label; nothing is queried
            // until the reset button is pressed.
            button.setOnClickListener {
                MaterialAlertDialogBuilder(context).setTitle(R.string.dialog_choose_scope)
                    .setSingleChoiceItems(
                        radioScopeList,
                        selectedScope
                    ) { dialog, itemIndex ->
                        selectedScope = itemIndex
                        dialog.dismiss()
                        button.text = radioScopeList[itemIndex]
                        updateFilterButtons(binding, colorStateList)
                    }.setNegativeButton(R.string.cancel, null).show()
            }
        }

        // Time Period

        val timeArray = resources.getStringArray(R.array.time_selector)

        binding.buttonTime.let { buttonTime ->

            buttonTime.text = timeArray[selectedPeriod]

            buttonTime.setOnClickListener {
                MaterialAlertDialogBuilder(context).setTitle(R.string.time_selector_title)
                    .setSingleChoiceItems(
                        timeArray,
                        selectedPeriod
                    ) { dialog, timePeriod ->
                        selectedPeriod = timePeriod
                        dialog.dismiss()
                        buttonTime.text = timeArray[timePeriod]
                        updateFilterButtons(binding, colorStateList)
                    }.setNegativeButton(R.string.cancel, null).show()
            }
        }

        // Date

        val onDateSet = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            today.set(year, month, dayOfMonth)
            binding.buttonDate.text = dateFormat.format(today.time)
            updateFilterButtons(binding, colorStateList)
        }

        binding.buttonDate.let { buttonDate ->

            buttonDate.text = dateFormat.format(today.time)
            buttonDate.setOnClickListener {
                // The picker opens on the currently pending date, not on the current day.
                DatePickerDialog(
                    context,
                    onDateSet,
                    today.get(Calendar.YEAR),
                    today.get(Calendar.MONTH),
                    today.get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        }

        // Apply or reset filters

        binding.buttonReset.setOnClickListener {
            // Acts as apply or reset. When the pending filters already equal the applied ones,
            // they go back to defaults first, and then the pending values are applied in both
            // cases. For example, with scope 0 applied, choosing 2 and pressing applies "PP";
            // pressing again resets and applies null.
            val viewModel = postsViewModel
            if (selectedScope == viewModel.appliedScope &&
                selectedPeriod == viewModel.appliedPeriod &&
                today.timeInMillis == viewModel.dayStart.timeInMillis
            ) {
                // The selected filters are already applied, so go back to the defaults
                selectedScope = 0
                selectedPeriod = 0
                today.timeInMillis = baseDate.timeInMillis
                binding.buttonScope.text = radioScopeList[selectedScope]
                binding.buttonTime.text = timeArray[selectedPeriod]
                binding.buttonDate.text = dateFormat.format(today.time)
            }
            viewModel.appliedScope = selectedScope
            viewModel.appliedPeriod = selectedPeriod
            // Copies millis into the view model's existing Calendar instead of sharing the
            // fragment's instance.
            viewModel.dayStart.timeInMillis = today.timeInMillis
            // setFilter receives the scope string, the raw period index and the midnight millis of
            // the chosen day.
            viewModel.setFilter(radioScopeValues[selectedScope], selectedPeriod, today.timeInMillis)
            adapter.refresh()
            updateFilterButtons(binding, colorStateList)
        }

        // Sets the initial button state, which after a view recreation reflects the filters kept
        // in the fields and view model.
        updateFilterButtons(binding, colorStateList)

        return root
    }

    /**
     * Detaches the adapter, the shared pool and the scroll listener from this RecyclerView, then
     * drops the binding and adapter so later events find nothing to update.
     */
    override fun onDestroyView() {
        binding?.swipeRefresh?.setOnRefreshListener(null)
        binding?.recyclerView?.let {
            it.adapter = null
            it.setRecycledViewPool(null)
            it.removeOnScrollListener(scrollListener)
        }
        binding = null
        postsAdapter = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        currentUserId = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser?.uid
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        binding?.recyclerView?.removeCallbacks(pendingCheck)
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    private val pendingCheck = Runnable {
        binding?.swipeRefresh?.isRefreshing = false
    }

    /**
     * Only the main FEED mode reacts to the session. It zeroes the stored feed time in the
     * "q_call_time" preferences, reloads the feed and gives the adapter the new user id and a
     * gesture detector. Categories are reloaded with true in every mode.
     */
    @Subscribe
    fun onUserLogIn(event: ActivityReloadEvent) {
        if (postsViewModel.feedMode == ListingType.FEED) {
            context?.getSharedPreferences(POSTS_TABLE, Context.MODE_PRIVATE)
                ?.edit()?.putLong(FS_POSTS_FEED_KEY, 0L)?.apply()
            postsViewModel.reloadFeed()
            postsAdapter?.let { adapter ->
                val userId = event.user.id
                adapter.currentUserId = userId
                // A null user id leaves the adapter with neither gesture listener nor detector.
                val gestureListener = if (userId != null) PostGestureListener2(userId) else null
                adapter.gestureListener = gestureListener
                adapter.gestureDetector =
                    if (gestureListener != null) GestureDetector(adapter.context, gestureListener) else null
                // Every bound row depends on the user id, so all rows are rebound rather than
                // single items.
                adapter.notifyDataSetChanged()
            }
        }

        socialCategoriesRepository.loadCategories(true)

        currentUserId = event.user.id
    }

    /**
     * Mirror of onUserLogIn for FEED mode, except that the stored feed time in preferences is left
     * as is.
     */
    @Subscribe
    fun onUserLogOut(event: ActivityListResetEvent) {
        if (postsViewModel.feedMode == ListingType.FEED) {
            postsViewModel.reloadFeed()
            postsAdapter?.let { adapter ->
                adapter.currentUserId = null
                adapter.gestureListener = null
                adapter.gestureDetector = null
                adapter.notifyDataSetChanged()
            }
        }
        currentUserId = null
    }

    /**
     * Opens the post passed by fetchSourcePostIfPresent's callback, but only when the host
     * activity is a BaseActivity.
     */
    @Subscribe
    fun onPostClick(event: PostPickerArgs) {
        event.post.fetchSourcePostIfPresent { sourcePost ->
            (activity as? BaseActivity)?.showPost(sourcePost)
        }
    }

    /**
     * Every click is logged first to the "firebase" tracker with the item's resource entry name
     * under "context_menu_item_id", then dispatched by item id.
     */
    @Subscribe
    fun onPostContextMenuClick(contextMenuItemClickEvent: PostContextMenuEvent) {

        val viewModel = postsViewModel
        val bundle = Bundle()
        bundle.putString(
            "context_menu_item_id",
            viewModel.getApplication<Application>().resources.getResourceEntryName(contextMenuItemClickEvent.itemId)
        )
        (viewModel.analyticsCenter as AnalyticsRegistry?)?.getTracker("firebase")?.logEvent(bundle, "social_context_menu_item_click")

        val menuItem = contextMenuItemClickEvent.itemId

        val menuPost = contextMenuItemClickEvent.post

        when (menuItem) {
            // Sets featured and adds "FEATURED" to followersIds with arrayUnion, which leaves one
            // copy when already present; posts are reloaded only when the write succeeds.
            R.id.make_featured_post -> {
                val onCompleteListener: (Boolean) -> Unit = { success ->
                    if (success) {
                        postsViewModel.reloadPosts()
                    }
                }
                Analytics.posts()
                    .document(menuPost.id)
                    .update(
                        mapOf(
                            Pair("featured", true),
                            Pair("followersIds", FieldValue.arrayUnion("FEATURED"))
                        )
                    )
                    .addOnCompleteListener { task -> onCompleteListener(task.isSuccessful) }
            }

            // Acts only for a signed-in user on someone else's post whose author is not hidden
            // yet; after confirmation it hides that author and reloads the posts.
            R.id.postMenuOpenProfile -> {
                val userId = menuPost.userId
                val currentUser = userManagerRepository.currentUser?.user

                if (currentUser != null && userId != currentUser.id && !currentUser.hiddenUsersIds.contains(
                        menuPost.userId
                    )
                ) {
                    AlertDialog.Builder(requireContext())
                        .setTitle(R.string.warning)
                        .setMessage(R.string.post_hide_user_message)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            userManagerRepository.hideUser(currentUser, userId)
                            postsViewModel.reloadPosts()
                        }
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
                }
            }

            // show is skipped once state is saved, since FragmentManager rejects commits after
            // that point; the dialog gets the post under "post" and reloads posts on confirm.
            R.id.postMenuSendWhatsapp -> if (isAdded && !isStateSaved) {
                val reportPostDialog = ReportPostDialogFragment()
                val args = Bundle()
                args.putParcelable("post", menuPost)
                reportPostDialog.arguments = args
                reportPostDialog.onConfirm = { postsViewModel.reloadPosts() }
                reportPostDialog.show(parentFragmentManager, ReportPostDialogFragment::class.java.name)
            }

            // Reads the author's user document with Source.DEFAULT and opens the profile when the
            // host is a BaseActivity.
            R.id.share_image -> {
                Analytics.users()
                    .document(menuPost.userId)
                    .get(Source.DEFAULT)
                    .addOnSuccessListener { snapshot ->
                        (activity as? BaseActivity)?.showUserProfile(snapshot)
                    }
            }

            // Unlike the branch above, the read source comes from Analytics.getSource keyed by
            // "user_" plus the author id.
            R.id.postMenuEditUsername -> {
                val context = context
                if (context != null) {
                    val source = Analytics.getSource(context, "user_" + menuPost.userId)
                    val task = Analytics.users()
                        .document(menuPost.userId)
                        .get(source)
                    val baseActivity = context as BaseActivity
                    task.addOnSuccessListener { snapshot ->
                        baseActivity.showUserProfile(snapshot)
                    }
                }
            }

            // Deletion happens only after the user confirms the alert.
            R.id.removeOverlayFromCamera -> {
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.warning)
                    .setMessage(R.string.post_delete_message)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        postsViewModel.deletePost(contextMenuItemClickEvent.post)
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
            }

            R.id.postMenuTemperatureDetails -> {
                // The dialog takes the fragment's context as Hilt's fragment wrapper.
                getContext()?.let { context ->
                    SocialDetailDialog(HiltContextWrapper(context, this), menuPost).show()
                }
            }

            // Shown under the same state-saved guard and given the post and its adapter position.
            R.id.postMenuVibeDetails -> if (isAdded && !isStateSaved) {
                EditPostDialogFragment.newInstance(2345, menuPost, contextMenuItemClickEvent.position)
                    .show(parentFragmentManager, EditPostDialogFragment::class.java.name)
            }

            // Removes the post from the feed at once, without a confirmation dialog.
            R.id.postMenuDeleteFollowers -> {
                postsViewModel.removePostFromFeed(menuPost)
            }

            R.id.menuPostOriginalPost -> menuPost.fetchSourcePostIfPresent { sourcePost ->
                (activity as? BaseActivity)?.showPost(sourcePost)
            }

            // Looks up the overlay by id first, then by name. When found, a sticky
            // OverlaySelectedEvent is posted so subscribers that register later still receive it,
            // followed by a ModeEvent switching to the camera. Otherwise a toast reports it as
            // unavailable.
            R.id.imageViewObservation -> {
                val overlayId = menuPost.overlayId
                var data: SkinFirebaseData? = null
                if (overlayId != null) {
                    data = skinFirebaseDataRepository.byId[overlayId]
                    if (data == null) {
                        data = skinFirebaseDataRepository.byName[overlayId]
                    }
                }
                if (data != null) {
                    EventBus.getDefault().postSticky(OverlaySelectedEvent(data.content, data.id))
                    EventBus.getDefault().post(ModeEvent(CaptureMode.CAMERA, true))
                } else {
                    getContext()?.let { context ->
                        Toast.makeText(context, R.string.overlay_not_available, Toast.LENGTH_LONG).show()
                    }
                }
            }

            else -> {
                // Do nothing
            }
        }
    }

    /**
     * Writes the like state for the current user when one is known and logs one database write.
     * Only likes, not unlikes, are logged to the tracker, as from profile in POSTS mode and from
     * feed otherwise. The row is rebound even without a user.
     */
    @Subscribe
    fun onPostLikeClick(updateLikeEvent: PostLikeEvent) {
        val post = updateLikeEvent.post

        val viewModel = postsViewModel
        val userId = viewModel.currentUser
        if (userId != null) {
            val liked = updateLikeEvent.liked
            // The dotted path "likes.<uid>" updates one map entry and leaves other users' likes
            // unchanged.
            val updates = mutableMapOf<String, Any>(Pair("likes.$userId", liked))
            val sharedPostId = post.sharedPostId
            // Empty or blank ids count as absent; for a reshared post the write goes to the shared
            // post, and the local likes map is not touched.
            if (!sharedPostId.isNullOrBlank()) {
                Analytics.posts().document(sharedPostId).update(updates)
            } else {
                Analytics.posts().document(post.id).update(updates)
                // Mirrors the write locally, creating the map on first like, so the row shows the
                // new state without a reload.
                if (post.likes != null) {
                    post.likes?.put(userId, liked)
                } else {
                    val likes = HashMap<String, Boolean>()
                    likes[userId] = liked
                    post.likes = likes
                }
            }
            Analytics.logEvent(
                viewModel.getApplication<Application>(),
                "social_db_write_post_like",
                Source.DEFAULT,
                1
            )
            if (liked) {
                (viewModel.analyticsCenter as AnalyticsRegistry?)?.getTracker("firebase")?.logEvent(
                    null,
                    if (viewModel.feedMode == ListingType.POSTS) "social_like_from_profile" else "social_like_from_feed"
                )
            }
        }

        // Passes the post as payload so only this position is rebound.
        postsAdapter?.notifyItemChanged(
            updateLikeEvent.position,
            updateLikeEvent.post
        )
    }

    /**
     * For a reshared post it opens the resharing user unless showAuthor asks for the author; for
     * example, a non-blank sharedPostId with showAuthor false uses sharedUserId.
     */
    @Subscribe
    fun onPostProfileClick(updateProfileEvent: PostProfileClickEvent) {
        val sharedPostId = updateProfileEvent.post.sharedPostId
        val userId = if (!sharedPostId.isNullOrBlank() && !updateProfileEvent.showAuthor) {

            updateProfileEvent.post.sharedUserId
        } else {
            updateProfileEvent.post.userId
        }

        // Ignored in POSTS mode, where the list already belongs to one profile.
        if (userId != null && postsViewModel.feedMode != ListingType.POSTS) {

            // A signed-in user opens the profile; otherwise a LoginRequiredEvent is posted
            // instead.
            if (currentUserId != null) {

                val source = Analytics.getSource(requireContext(), "user_$userId")
                Analytics.users()
                    .document(userId)
                    .get(source)
                    .addOnSuccessListener { snapshot ->
                        (activity as? BaseActivity)?.showUserProfile(snapshot)
                    }
                // Logs one read with the same source that was used for the document request.
                context?.let { ctx ->
                    Analytics.logEvent(
                        ctx,
                        "social_db_read_post_profile_tap",
                        source,
                        1
                    )
                }
            } else {
                EventBus.getDefault().post(LoginRequiredEvent())
            }
        }
    }

    companion object {

        private const val ARGUMENT_USER = "user"
        private const val ARGUMENT_CATEGORY = "category"
        /**
         * Key read in onCreateView as an Address for the PLACE mode.
         */
        private const val ARGUMENT_PLACE = "address"

        /**
         * Name of the preferences file whose FS_POSTS_FEED_KEY entry onUserLogIn zeroes.
         */
        private const val POSTS_TABLE = "q_call_time"

        const val FS_POSTS_FEED_KEY = "posts_feed"

        /**
         * Opens the POSTS mode for this user's own posts.
         */
        fun newInstance(user: SocialUser): PostsFragment {
            return PostsFragment().apply {
                arguments = bundleOf(Pair(ARGUMENT_USER, user))
            }
        }

        /**
         * Opens the CATEGORY mode; the query depends on the category's customCategoryType.
         */
        fun newInstance(category: SocialCategory): PostsFragment {
            return PostsFragment().apply {
                arguments = bundleOf(Pair(ARGUMENT_CATEGORY, category))
            }
        }
    }
}
