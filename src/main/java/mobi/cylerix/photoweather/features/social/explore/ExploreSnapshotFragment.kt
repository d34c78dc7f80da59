/*
 * Shows a social snapshot document read from Firestore, plus a search bar that looks up either
 * places or users. onCreateView inflates the binding and sets up the result list. Sign-in state on
 * the "social" Firebase app decides whether the login button appears or the snapshot loads. Edits
 * of three or more characters, and tab changes, are routed by the selected tab to searchPlaces,
 * which runs a background job and then installs a wrapped adapter, or to searchUsers, a Firestore
 * prefix query. Firestore results go to ResultListener with code 0 for the snapshot and 1 for
 * users. Event handlers run only between onStart and onStop.
 */
package mobi.cylerix.photoweather.features.social.explore

import android.content.Context
import android.graphics.Rect
import android.location.Address
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.SnapshotBinding
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mobi.cylerix.commonandroid.manager.MyLocationManager
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.photoweather.features.social.search.UserFollowAdapter
import mobi.cylerix.photoweather.repository.SocialRepository
import mobi.cylerix.photoweather.repository.UserManagerRepository
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.weathershotapp.R
import bm.BaseFragment
import bm.CategoryRegistry
import bm.FocusListener
import bm.ResultListener
import fm.PostDialogFragment
import fm.SearchFragment
import hn.Navigation
import ml.RemoteConfig
import mo.FirestoreHelper
import op.EventHub
import op.OnEvent
import ql.SearchHelper
import vl.EventCategoryPostSelected
import vl.EventCategorySelected
import vl.EventUserLogIn
import vl.EventUserLogOut
import wc.EventSubscriptions
import com.google.firebase.FirebaseApp
import zl.LogInRequest
import zl.SocialCategoriesRepository

class ExploreSnapshotFragment : BaseFragment() {
    /**
     * Holds the place-search coroutine; each new place search cancels it first, and a user search
     * cancels it and sets it to null.
     */
    var searchJob: Job? = null
    /**
     * Set in onCreateView and nulled in onDestroyView. Every use goes through ?. so callbacks that
     * arrive after the view is gone do nothing.
     */
    var binding: SnapshotBinding? = null
    var socialRepository: SocialRepository? = null
    var categoryRegistry: CategoryRegistry? = null
    var searchHelper: SearchHelper? = null
    /**
     * Only checked in searchPlaces: if it is a UserFollowAdapter, that adapter is told to stop
     * listening before a new place search.
     */
    var searchAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>? = null
    /**
     * When this is null, searchPlacesInBackground builds a new MyLocationManager on every call
     * without storing it.
     */
    var locationManager: MyLocationManager? = null
    lateinit var navigation: Navigation
    lateinit var userManagerRepository: UserManagerRepository
    lateinit var socialCategoriesRepository: SocialCategoriesRepository
    lateinit var remoteConfig: RemoteConfig

    companion object {
        private const val SNAPSHOT_ID_KEY = "snapshotId"
        /**
         * Inline helper that takes the fragment explicitly. It clears the list and shows the
         * spinner, cancels the previous job, then starts searchPlacesInBackground on the IO
         * dispatcher within the fragment's lifecycleScope.
         */
        private inline fun searchPlaces(
            fragment: ExploreSnapshotFragment,
            query: String,
        ) = with(fragment) {
            binding?.run {
                textEmptyList.visibility = View.GONE
                progressCircular.visibility = View.VISIBLE
                resultList.adapter = null
            }
            searchJob?.cancel()
            val adapter = searchAdapter
            if (adapter is UserFollowAdapter) {
                adapter.stopListening()
            }
            searchJob = fragment.lifecycleScope.launch(Dispatchers.IO) {
                searchPlacesInBackground(fragment, query)
            }
        }

        /**
         * Prefix search over users on the searchName field; the query is lowercased before the
         * range is built.
         */
        private inline fun searchUsers(
            fragment: ExploreSnapshotFragment,
            query: String,
        ) = with(fragment) {
            binding?.run {
                textEmptyList.visibility = View.GONE
                progressCircular.visibility = View.VISIBLE
                resultList.adapter = null
            }
            searchJob?.cancel()
            searchJob = null
            val lowercaseQuery = query.lowercase()
            // Exclusive upper bound of the prefix range: the query with its last character incremented
            val queryEnd =
                lowercaseQuery.toCharArray().run {
                    // The query must be non-empty, since last() throws on an empty array; callers
                    // pass only three or more characters. Example: "ann" becomes "ano", so the
                    // range from "ann" up to but not including "ano" holds exactly the names
                    // starting with "ann".
                    this[lastIndex] = last() + 1
                    concatToString()
                }
            // Returns at most 10 users in ascending searchName order; the result goes to
            // ResultListener with code 1.
            FirestoreHelper
                .usersCollection()
                .whereGreaterThanOrEqualTo("searchName",
                    lowercaseQuery)
                .whereLessThan("searchName",
                    queryEnd)
                .orderBy("searchName",
                    Query.Direction.ASCENDING)
                .limit(10)
                .get()
                .addOnCompleteListener(ResultListener(fragment, 1))
        }
    }

    /**
     * Shared with the host activity, so hierarchical and searchPlacesAdapter are the same instance
     * other fragments of that activity see.
     */
    val viewModel: DataViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        SnapshotBinding.inflate(inflater)
            .run {
                binding = this
                // Shows the spinner at the start of every layout pass and hides it when the pass
                // completes, so any relayout of results briefly shows progress.
                val layoutManager =
                    object : LinearLayoutManager(requireContext(),
                        RecyclerView.VERTICAL,
                        false) {
                        override fun onLayoutChildren(
                            recycler: RecyclerView.Recycler,
                            state: RecyclerView.State,
                        ) {
                            progressCircular.visibility = View.VISIBLE
                            super.onLayoutChildren(recycler, state)
                        }

                        override fun onLayoutCompleted(state: RecyclerView.State) {
                            super.onLayoutCompleted(state)
                            progressCircular.visibility = View.GONE
                        }
                    }
                // Converts 12dp to whole pixels; at a density of 2.0 this gives 24px under each
                // item.
                val bottomSpacing = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    12f,
                    resources.displayMetrics
                ).toInt()
                resultList.layoutManager = layoutManager
                resultList.addItemDecoration(BottomSpacingDecoration(bottomSpacing))
                btnLogIn.setOnClickListener(::logIn)
                // These two remote flags decide whether the search bar is shown and which tab
                // starts selected.
                val placeSearchEnabled = remoteConfig.getBoolean("explore_place_search_enabled")
                val userSearchEnabled = remoteConfig.getBoolean("explore_user_search_enabled")
                // Uses the same named "social" app that loadSnapshot queries, so sign-in state and
                // snapshot data come from one project.
                when (FirebaseAuth.getInstance(FirebaseApp.getInstance("social"))
                    .currentUser) {
                    null -> {
                        textEmptyList.visibility = View.VISIBLE
                        btnLogIn.visibility = View.VISIBLE
                        searchBar.visibility = View.GONE
                        resultList.visibility = View.GONE
                    }
                    else -> {
                        // Shown only when at least one search kind is enabled. The snapshot loads
                        // whatever the flags are.
                        searchBar.visibility =
                            if (placeSearchEnabled || userSearchEnabled) View.VISIBLE else View.GONE
                        loadSnapshot()
                    }
                }
                searchSrcText.onFocusChangeListener =
                    FocusListener(this, this@ExploreSnapshotFragment, placeSearchEnabled, userSearchEnabled)
                val tabSelectedListener = TabSelectedListener(this, this@ExploreSnapshotFragment)
                tabLayout.addOnTabSelectedListener(tabSelectedListener)
                val textWatcher = SearchTextWatcher(this, this@ExploreSnapshotFragment)
                searchSrcText.addTextChangedListener(textWatcher)
                // With only user search enabled, tab 1 is selected so typing routes to
                // searchUsers. The tab listener is already attached, but the text is empty here,
                // so no search starts.
                if (userSearchEnabled && !
                        placeSearchEnabled
                ) {
                    tabLayout.getTabAt(1)?.select()
                }
                searchBar.setEndIconOnClickListener {
                    clearSearch()
                }
                root
            }

    /**
     * The adapter is detached before the binding reference is dropped, while the list is still
     * reachable.
     */
    override fun onDestroyView() {
        binding?.resultList?.adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        EventSubscriptions.register(this)
    }

    override fun onStop() {
        EventSubscriptions.unregister(this)
        super.onStop()
    }

    @OnEvent
    fun onUserLogIn(event: EventUserLogIn) {
        binding?.run {
            textEmptyList.visibility = View.GONE
            btnLogIn.visibility = View.GONE
            resultList.visibility = View.VISIBLE
            searchBar.visibility =
                if (remoteConfig.getBoolean("explore_place_search_enabled") ||
                    remoteConfig.getBoolean("explore_user_search_enabled")
                ) View.VISIBLE else View.GONE
        }
        clearCacheTime()
        loadSnapshot()
        socialCategoriesRepository.load(true)
    }

    @OnEvent
    fun onUserLogOut(event: EventUserLogOut) {
        binding?.run {
            textEmptyList.setText(R.string.global_list_logged_out)
            textEmptyList.visibility = View.VISIBLE
            btnLogIn.visibility = View.VISIBLE
            resultList.visibility = View.GONE
            searchBar.visibility = View.GONE
        }
    }

    @OnEvent
    fun onCategoryClick(event: EventCategorySelected) {
        navigation.openCategory(event.category)
    }

    @OnEvent
    fun onCategoryPostClick(event: EventCategoryPostSelected) {
        // Does nothing when no fragment manager is available; the dialog is tagged with its class
        // name.
        fragmentManager?.run {
            PostDialogFragment.newInstance(
                event.post
            ).show(this, PostDialogFragment::class.java.name)
        }
    }

    /**
     * Opens the chosen user's profile, passing the current user and the view model's hierarchical
     * flag.
     */
    val userSelectedHandler: (SocialUser) -> Unit = { user ->
        navigation.openProfile(
            user,
            userManagerRepository.currentUser,
            true,
            viewModel.hierarchical
        )
    }

    /**
     * Hides the keyboard first, then pushes a SearchFragment carrying the address onto the back
     * stack, so Back returns here.
     */
    val addressSelectedHandler: (Address) -> Unit = { address ->
        binding?.run {
            with(root.context) {
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(searchSrcText.windowToken, 0)
            }
        }
        with(navigation.fragmentManager()) {
            // Committing after state is saved would throw. In that case the selection is dropped
            // and nothing is shown.
            if (!isStateSaved) {
                with(beginTransaction()) {
                    // The header is hidden, not removed, within the same transaction, so popping
                    // the "address" entry brings it back.
                    findFragmentById(R.id.header_container)?.run(::hide)
                    val mapsFragment = SearchFragment().apply {
                        arguments = Bundle().apply {
                            putParcelable("address", address)
                        }
                    }
                    replace(
                        R.id.social_container, mapsFragment,
                        SearchFragment::class.java.name
                    )
                    addToBackStack("address")
                    commit()
                }
            }
        }
    }

    /**
     * Reads the snapshot named by the "snapshotId" argument, or "GLOBAL" when it is absent.
     * Without a context the source falls back to Source.DEFAULT. The result goes to ResultListener
     * with code 0.
     */
    fun loadSnapshot() {
        binding?.progressCircular?.visibility = View.VISIBLE
        val arguments = arguments
        val snapshotId = arguments?.getString(SNAPSHOT_ID_KEY) ?: "GLOBAL"
        val source = context?.let { FirestoreHelper.getSource(it, "snapshot") } ?: Source.DEFAULT
        FirebaseFirestore
            .getInstance(FirebaseApp.getInstance("social"))
            .collection("ws_snapshots")
            .document(snapshotId)
            .get(source)
            .addOnCompleteListener(ResultListener(this, 0))
    }

    /**
     * Only afterTextChanged acts. It starts a new search on every edit that leaves three or more
     * characters, and ignores shorter text. Tab positions other than 0 and 1 do nothing.
     */
    private class SearchTextWatcher(
        private val binding: SnapshotBinding,
        private val fragment: ExploreSnapshotFragment,
    ) : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int,
        ) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int,
        ) {
        }

        override fun afterTextChanged(s: Editable) {
            if (s.length >= 3) {
                when (binding.tabLayout.selectedTabPosition) {
                    0 -> searchPlaces(fragment, s.toString())
                    1 -> searchUsers(fragment, s.toString())
                }
            }
        }
    }

    /**
     * Hides the spinner and shows a long toast with the exception message, or the generic error
     * string when the exception or its message is null. No toast appears once the fragment is
     * detached.
     */
    fun showError(e: Exception?) {
        binding?.progressCircular?.visibility = View.GONE
        e?.printStackTrace()
        context?.apply {
            Toast.makeText(
                this,
                e?.message ?: getString(R.string.error_unidentified),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Re-runs the current text against the newly selected tab, using the same three-character
     * minimum as the text watcher.
     */
    private class TabSelectedListener(
        private val binding: SnapshotBinding,
        private val fragment: ExploreSnapshotFragment,
    ) : TabLayout.OnTabSelectedListener {

        override fun onTabSelected(tab: TabLayout.Tab) {
            if (binding.searchSrcText.text.length >= 3) {
                when (tab.position) {
                    0 -> searchPlaces(fragment, binding.searchSrcText.text.toString())
                    1 -> searchUsers(fragment, binding.searchSrcText.text.toString())
                }
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) = Unit

        override fun onTabReselected(tab: TabLayout.Tab) = Unit
    }

    /**
     * Only posts a LogInRequest to the default EventHub. The view changes when an EventUserLogIn
     * later reaches onUserLogIn.
     */
    private fun logIn(view: View) {
        LogInRequest.post(EventHub.getDefault())
    }

    /**
     * Writes 0 under "snapshot" in the "q_call_time" preferences. apply() updates memory at once
     * and writes to disk asynchronously.
     */
    private fun clearCacheTime() {
        context
            ?.getSharedPreferences("q_call_time", 0)
            ?.edit()
            ?.putLong("snapshot", 0L)
            ?.apply()
    }

    /**
     * Setting the text to null fires afterTextChanged with empty text, which is under three
     * characters, so no search starts.
     */
    fun clearSearch() {
        binding?.run {
            val inputMethodManager = context
                ?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputMethodManager?.hideSoftInputFromWindow(searchSrcText.windowToken, 0)
            searchSrcText.setText(null)
            textEmptyList.visibility = View.GONE
            searchBar.clearFocus()
        }
    }

    /**
     * Runs on the IO dispatcher; 360.0 is passed for any coordinate the location manager lacks.
     * The result list is replaced on the main dispatcher, and retry() is then called on the shared
     * place adapter.
     */
    private fun searchPlacesInBackground(
        fragment: ExploreSnapshotFragment,
        query: String,
    ) = with(fragment) {
        val locationManager = locationManager ?: MyLocationManager(context)
        searchHelper?.place(
            query = query,
            pageIndex = 0,
            pageSize = 10,
            latitude = locationManager.latitude ?: 360.0,
            longitude = locationManager.longitude ?: 360.0,
            forcedSearch = true
        )
        // The adapter swap and header change touch views, so they go through the main dispatcher.
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            binding?.resultList?.run {
                showPlacesSearchHeader()
                adapter = HeaderWrapperAdapter(
                    requireActivity(),
                    fragment,
                    viewModel.searchPlacesAdapter,
                    navigation
                )
                viewModel.searchPlacesAdapter.retry()
            }
        }
    }

    /**
     * Adds the same bottom gap under each item, the last one included.
     */
    class BottomSpacingDecoration(
        private val bottomOffset: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            outRect.bottom = bottomOffset
        }
    }

}
