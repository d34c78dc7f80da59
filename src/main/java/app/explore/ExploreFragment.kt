/*
 * Runs an explore screen: a document read from the "ws_snapshots" Firestore collection fills a
 * category list, and a search box swaps that list for address results from the geocoder or user
 * results from a Firestore prefix query. When no user is signed in to the "social" Firebase app,
 * the screen shows an empty message and a login button instead. The binding, the category and
 * search adapters and the current search job are shared by the view setup, the searches and the
 * EventBus handlers. onCreateView must run before any click or event handler, because it assigns
 * navigation. EventBus handlers only fire between onStart and onStop.
 */
package app.explore

import actions.ActionManager
import app.data.Analytics
import app.ui.CategoryLoader
import remoteconfig.RemoteConfig
import databinding.ExploreBinding
import events.CategoryClickEvent
import events.ActivityListResetEvent
import events.ActivityReloadEvent
import events.PostPickerArgs
import app.location.LocationTracker
import app.social.feed.PostDetailFragment
import app.social.feed.PostFragmentFactory
import app.social.feed.PostsFragment
import app.premium.GeocoderWrapper
import app.premium.SocialBadgeController
import app.shared.TemperatureFormatter
import app.photo.filters.AppSettings
import ui.onClick
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.photoweather.viewmodels.DataViewModel

import android.content.Context
import android.location.Address
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source

import java.util.NoSuchElementException

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ExploreFragment : BaseFragment() {

    /**
     * Not injected; a new instance is assigned in each onCreateView. The click lambdas and
     * onCategoryClick read it, so calling them before the view is first created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var navigation: TemperatureFormatter

    @Inject
    lateinit var appSettings: AppSettings

    @Inject
    lateinit var locationTracker: LocationTracker

    @Inject
    lateinit var geocoder: GeocoderWrapper

    @Inject
    lateinit var userManagerRepository: SocialBadgeController

    @Inject
    lateinit var socialCategoriesRepository: CategoryLoader

    @Inject
    lateinit var remoteConfig: RemoteConfig

    private val viewModel : DataViewModel by activityViewModels()

    /**
     * Set to null in onDestroyView. Geocoder and Firestore callbacks reach the views through
     * binding?, so results that arrive after the view is gone are dropped.
     */
    var binding: ExploreBinding? = null
    private var categoryAdapter: ExploreCategoryAdapter? = null
    /**
     * Holds the adapter from the latest finished search, so the focus listener can bring those
     * results back when the box regains focus.
     */
    private var searchAdapter: RecyclerView.Adapter<*>? = null
    /**
     * Holds at most one pending search; each new search or a short query cancels the previous one.
     */
    private var searchJob: Job? = null

    /**
     * Hides the keyboard, then replaces whatever sits in fragment_wrapper with a PostsFragment in
     * R.id.container that gets the address as its "address" argument. The transaction is added to
     * the back stack, so Back returns here.
     */
    private val onAddressClick: (Address) -> Unit = { address ->
        binding?.apply {
            val inputMethodManager =
                root.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                searchInput.windowToken,
                0
            )
        }
        with(navigation.fragmentManager()) {
            // Committing after the state is saved would throw IllegalStateException, so in that
            // case the click is dropped.
            if (!isStateSaved) {
                beginTransaction().run {
                    findFragmentById(R.id.fragment_wrapper)?.apply {
                        remove(this)
                    }
                    val bundle = Bundle()
                    bundle.putParcelable("address", address)
                    add(
                        R.id.container,
                        PostsFragment().apply {
                            arguments = bundle
                        },
                        PostsFragment::class.java.name
                    )
                    addToBackStack("address")
                    commit()
                }
            }
        }
    }

    private val onUserClick: (SocialUser) -> Unit = { user ->
        navigation.openProfile(
            user,
            userManagerRepository.currentUser,
            true,
            viewModel.initProfileTab
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        navigation = TemperatureFormatter(parentFragmentManager, remoteConfig)
        // Inflated with no parent; the caller attaches the returned root view.
        return ExploreBinding.inflate(inflater, null, false).apply {
            binding = this
            button.onClick { ActionManager.requestLogin() }
            // RecyclerView
            resultList.layoutManager = ExploreLayoutManager(this)
            // Spacing of 12dp converted to pixels; on a screen with density 2.0 that is 24px.
            resultList.addItemDecoration(
                SpacingItemDecoration(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        12f,
                        resources.displayMetrics
                    ).toInt()
                )
            )
            // Search features from remote config
            val placeSearchEnabled = remoteConfig.getBoolean("explore_place_search_enabled")
            val userSearchEnabled = remoteConfig.getBoolean("explore_user_search_enabled")
            // User logged out
            if (FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser == null) {
                emptyText.visibility = View.VISIBLE
                button.visibility = View.VISIBLE
                inputLayout.visibility = View.GONE
                resultList.visibility = View.GONE
            } else {
                // The search box is shown when either search feature is enabled.
                inputLayout.visibility =
                    if (placeSearchEnabled || userSearchEnabled) View.VISIBLE else View.GONE
                loadSnapshot()
            }
            // Focus listener
            searchInput.setOnFocusChangeListener { _, hasFocus ->
                inputLayout.startIconDrawable = if (hasFocus)
                    null
                else ResourcesCompat.getDrawable(resources, R.drawable.explore_edittext_search, activity?.theme)
                // A focused box holding 3 or more characters (untrimmed) shows the last search
                // results; any other case shows the categories. The swap waits 500ms.
                setAdapterDelayed(
                    resultList,
                    if (hasFocus && searchInput.length() >= 3)
                        searchAdapter
                    else
                        categoryAdapter
                )
                // The tabs animate only when both searches are enabled; with one feature their
                // visibility stays as the layout set it.
                if (placeSearchEnabled && userSearchEnabled) {
                    tabs.apply {
                        if (hasFocus) {
                            visibility = View.VISIBLE
                            // Slides the tabs down from one search-box height above their place,
                            // over 300ms.
                            val animation = TranslateAnimation(
                                0f, 0f,
                                -inputLayout.height.toFloat(),
                                0f
                            )
                            animation.duration = 300
                            startAnimation(animation)
                        } else {
                            val animation = TranslateAnimation(
                                0f, 0f,
                                0f,
                                -inputLayout.height.toFloat()
                            )
                            animation.duration = 300
                            animation.setAnimationListener(object : Animation.AnimationListener {
                                override fun onAnimationStart(animation: Animation) = Unit
                                override fun onAnimationRepeat(animation: Animation) = Unit
                                // The tabs are hidden only after the slide-out ends, so the
                                // animation stays visible.
                                override fun onAnimationEnd(animation: Animation) {
                                    visibility = View.GONE
                                }
                            })
                            startAnimation(animation)
                        }
                    }
                }
            }
            // Tabs
            tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Switching tabs reruns the current text on the new tab: 0 searches addresses,
                    // 1 searches users. The length here is untrimmed.
                    if (searchInput.text.length >= 3) {
                        when (tab.position) {
                            0 -> searchAddress(searchInput.text.toString())
                            1 -> searchUsers(searchInput.text.toString())
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) = Unit

                override fun onTabReselected(tab: TabLayout.Tab) = Unit
            })
            // Search input
            searchInput.doAfterTextChanged { text ->
                val query = text?.toString().orEmpty()
                // The length is checked after trimming, but the untrimmed query is searched. For
                // example, "ab " counts 2 and falls back to the categories.
                if (query.trim().length >= 3) {
                    when (tabs.selectedTabPosition) {
                        0 -> searchAddress(query)
                        1 -> searchUsers(query)
                    }
                } else {
                    // Cancelling stops a pending search from later replacing the restored category
                    // list.
                    searchJob?.cancel()
                    progress.visibility = View.GONE
                    resultList.adapter = categoryAdapter
                }
            }
            // Only user search available: start on the users tab
            if (userSearchEnabled && placeSearchEnabled.not()) {
                // The tab listener is already attached, so this selection runs onTabSelected; the
                // empty text is under 3 characters, so no search starts.
                tabs.getTabAt(1)?.select()
            }
            inputLayout.setEndIconOnClickListener {
                clearSearch()
            }
        }.root
    }

    override fun onDestroyView() {
        // Detaches the adapter from the list before the binding reference is dropped.
        binding?.resultList?.adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with onStop, so events are delivered only while the fragment is
        // started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Clears the list and shows progress, then runs the geocoder lookup on the IO dispatcher and
     * switches to the main thread to show the results.
     */
    private fun searchAddress(query: String) {
        binding?.apply {
            emptyText.visibility = View.GONE
            progress.visibility = View.VISIBLE
            resultList.adapter = null
        }
        searchJob?.cancel()
        // Launched in lifecycleScope, so the lookup is also cancelled when the fragment is
        // destroyed. Once cancelled, withContext does not run its block, so stale results never
        // reach the list.
        searchJob = lifecycleScope.launch(Dispatchers.IO) {
            val addresses = geocoder.search(query)
            // A null result leaves the list empty and hides the progress indicator.
            if (addresses == null) withContext(Dispatchers.Main) {
                binding?.progress?.visibility = View.GONE
            } else {
                withContext(Dispatchers.Main) {
                    binding?.apply {
                        progress.visibility = View.GONE
                        // A new adapter is built for each result set and stored, so the focus
                        // listener can restore it.
                        searchAdapter = AddressSearchAdapter().apply {
                            setResult(addresses)
                            itemCallback = onAddressClick
                        }
                        resultList.adapter = searchAdapter
                    }
                }
            }
        }
    }

    private fun searchUsers(query: String) {
        binding?.apply {
            emptyText.visibility = View.GONE
            progress.visibility = View.VISIBLE
            resultList.adapter = null
        }
        searchJob?.cancel()
        // The cancelled job is replaced so a pending address or user search cannot later overwrite
        // these user results.
        val job = Job()
        searchJob = job
        // Lowercased to match the "searchName" field.
        val prefix = query.lowercase()
        // Upper bound of the prefix range: the last character incremented
        val prefixChars = prefix.toCharArray()
        if (prefixChars.isEmpty()) throw NoSuchElementException("Array is empty.")
        // For example, "ann" gives "ano". The range ["ann", "ano") matches every searchName that
        // starts with "ann". The callers only pass queries of 3 or more characters, so the
        // empty-array throw is not reached from them.
        prefixChars[prefixChars.lastIndex]++
        val upperBound = String(prefixChars)
        // Returns up to 10 matches in ascending searchName order.
        Analytics.users()
            .whereGreaterThanOrEqualTo("searchName", prefix)
            .whereLessThan("searchName", upperBound)
            .orderBy("searchName", Query.Direction.ASCENDING)
            .limit(10)
            .get(Source.DEFAULT)
            .addOnCompleteListener {
                // Results for a query that was replaced or cancelled are dropped.
                if (!job.isActive) return@addOnCompleteListener
                if (it.isSuccessful) {
                    binding?.apply {
                        progress.visibility = View.GONE
                        // The empty message is shown when the query matched no user.
                        searchAdapter = ProfileSearchAdapter().apply {
                            setResult(it.result.documents)
                            itemCallback = onUserClick
                        }
                        resultList.adapter = searchAdapter
                        // Empty text
                        emptyText.visibility = if (it.result.isEmpty) View.VISIBLE else View.GONE
                    }
                } else showError(it.exception)
            }
    }

    /**
     * Setting null text fires the text watcher with an empty query, which cancels any search and
     * restores the category adapter. Clearing focus then runs the focus listener, which hides the
     * tabs and schedules the category adapter again.
     */
    fun clearSearch() {
        binding?.apply {
            val inputMethodManager =
                context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputMethodManager?.hideSoftInputFromWindow(
                searchInput.windowToken, 0
            )
            searchInput.setText(null)
            emptyText.visibility = View.GONE
            inputLayout.clearFocus()
        }
    }

    private fun showError(e: Exception?) {
        binding?.progress?.visibility = View.GONE
        // When there is no exception message, the toast shows R.string.general_error.
        e?.printStackTrace()
        context?.apply {
            Toast.makeText(
                this,
                e?.message ?: getString(R.string.general_error),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Reads the document named by the "snapshotId" argument, or "GLOBAL" when that argument is
     * absent.
     */
    private fun loadSnapshot() {
        binding?.progress?.visibility = View.VISIBLE
        // Snapshot id, "GLOBAL" when none was passed
        val categoryId = arguments?.getString("snapshotId") ?: "GLOBAL"
        val context = context
        // Without a context the read uses Source.DEFAULT instead of asking Analytics.getSource.
        val source = if (context != null) Analytics.getSource(context, "snapshot") else Source.DEFAULT
        FirebaseFirestore.getInstance(FirebaseApp.getInstance("social")).collection("ws_snapshots")
            .document(categoryId).get(source)
            .addOnCompleteListener {
                // When the view is gone, both the result and any error are dropped.
                binding?.apply {
                    if (it.isSuccessful) {
                        progress.visibility = View.GONE
                        // When the document is missing, the list is left with no adapter.
                        // categoryAdapter keeps any earlier value, so a later focus change can
                        // still show it.
                        if (it.result.exists()) {
                            categoryAdapter = ExploreCategoryAdapter(it.result)
                            resultList.adapter = categoryAdapter
                        } else {
                            // Category for snapshot not found
                            resultList.adapter = null
                        }
                    } else {
                        showError(it.exception)
                    }
                }
            }
    }

    /**
     * Does nothing when the fragment has no view. Otherwise the adapter is set 500ms later on the
     * view's thread.
     */
    private fun setAdapterDelayed(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>?) {
        view?.postDelayed({
            recyclerView.adapter = adapter
        }, 500)
    }

    @Subscribe
    fun onCategoryClick(event: CategoryClickEvent) {
        // Opens the category carried by the event through navigation.
        navigation.openCategory(event.category)
    }

    @Subscribe
    fun onCategoryPostClick(event: PostPickerArgs) {
        // Opening the post after the state is saved could fail, so in that case the event is
        // ignored. The index -1 is passed as given.
        if (isAdded && !isStateSaved) {
            PostFragmentFactory.newInstanceAtList(event.post, -1)
                .show(parentFragmentManager, PostDetailFragment::class.java.name)
        }
    }

    @Subscribe
    fun onUserLogIn(event: ActivityReloadEvent) {
        binding?.apply {
            emptyText.visibility = View.GONE
            button.visibility = View.GONE
            resultList.visibility = View.VISIBLE
            inputLayout.visibility =
                if (remoteConfig.getBoolean("explore_place_search_enabled") ||
                    remoteConfig.getBoolean("explore_user_search_enabled")
                ) View.VISIBLE else View.GONE
        }
        // Reset the stored call time of the snapshot
        context?.getSharedPreferences("q_call_time", Context.MODE_PRIVATE)?.apply {
            // Writes 0 as the long stored under "snapshot" in the "q_call_time" preferences before
            // loadSnapshot runs.
            val editor = edit()
            editor?.putLong("snapshot", 0)?.apply()
        }
        loadSnapshot()
        // Calls loadCategories with true.
        socialCategoriesRepository.loadCategories(true)
    }

    @Subscribe
    fun onUserLogOut(event: ActivityListResetEvent) {
        binding?.apply {
            emptyText.apply {
                setText(R.string.explore_empty_message)
                visibility = View.VISIBLE
            }
            button.visibility = View.VISIBLE
            resultList.visibility = View.GONE
            inputLayout.visibility = View.GONE
        }
    }

    companion object
}
