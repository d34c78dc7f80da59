/*
 * Hosts the app's main pages in top, middle and bottom containers and switches between them by
 * page number. Every page change goes through showPage. It is called once when the activity is
 * created and again from HomePageEvent and PageChangedEvent, which are only received between
 * onStart and onStop. The current and previous page live in an activity-scoped view model, so they
 * outlast recreation of this fragment. A flag saved in the instance state stops a restored
 * fragment from rebuilding the page it is already on.
 */
package mobi.cylerix.photoweather.fragments

import android.Manifest
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.fragment.app.activityViewModels
import appnavigation.Navigator
import common.PageFragment
import config.RemoteConfigSource
import eventbus.DeliveryMode
import eventbus.EventHandler
import eventbus.EventHub
import eventregistration.EventRegistration
import events.HomePageEvent
import events.PageChangedEvent
import feed.BasicFeedFragment
import location.LocationPermissionFragment
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photoweather.viewmodels.MainFragmentViewModel
import mobi.cylerix.weathershotapp.R
import observers.MainFragmentDataObserver
import panels.BaseFragment
import panels.EditorBottomFragment
import panels.EditorMiddleFragment
import panels.EditorTopFragment
import panels.SocialFeedFragment
import permissions.PermissionUtils

class MainFragment : BaseFragment(R.layout.fragment_main) {
    /**
     * Both view models are scoped to the activity, so currentPage and previousPage survive this
     * fragment being destroyed and recreated.
     */
    private val dataViewModel: DataViewModel by activityViewModels()
    val viewModel: MainFragmentViewModel by activityViewModels()
    /**
     * While this is true, both event handlers return without changing the page. Nothing in this
     * class sets it.
     */
    var ignoreEvents = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed.
        dataViewModel.data.liveData.observe(
            getViewLifecycleOwner(),
            MainFragmentDataObserver(this))
        // Without saved state this is false, so a fresh fragment builds the current page even
        // though page equals currentPage. After a restore, the saved true makes showPage return at
        // once.
        val ignoreOnRepeat = savedInstanceState?.getBoolean(BUNDLE_KEY_IGNORE_ON_REPEAT, false) ?: false
        showPage(viewModel.currentPage, ignoreOnRepeat)
    }

    @EventHandler
    fun onEvent(event: HomePageEvent) {
        if (ignoreEvents) return
        // A home event always targets page 0 and does nothing if that page is already current.
        showPage(0, true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The flag is written unconditionally, so any restore from saved state counts as a repeat.
        outState.putBoolean(BUNDLE_KEY_IGNORE_ON_REPEAT, true)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        EventRegistration.register(this)
    }

    override fun onStop() {
        EventRegistration.unregister(this)
        super.onStop()
    }

    /**
     * Both are lateinit and throw if read before assignment. showPage reads navigation for pages 0
     * to 2 and remoteConfig for page 2, so both must be set before onActivityCreated runs.
     */
    lateinit var navigation: Navigator
    lateinit var remoteConfig: RemoteConfigSource

    @EventHandler(sticky = true, threadMode = DeliveryMode.MAIN)
    fun onEvent(event: PageChangedEvent) {
        // The sticky event is removed before the ignoreEvents check, so it is not redelivered on
        // the next registration even when it is ignored.
        EventHub.instance().removeSticky(event)

        if (ignoreEvents) return

        // The enum's ordinal is used as the page number, so its declaration order must match the
        // cases in showPage.
        showPage(event.page.ordinal, true)
    }

    // Shows the given page; with ignoreOnRepeat set, showing the current page again does nothing.
    fun showPage(page: Int, ignoreOnRepeat: Boolean) {
        if (ignoreOnRepeat && viewModel.currentPage == page) return
        // The page fields change before the switch. A page outside 0 to 2, or a transaction
        // skipped because state is saved, still updates currentPage.
        viewModel.previousPage = viewModel.currentPage
        viewModel.currentPage = page

        when (page) {
            1 -> {
                if (getActivity() != null) getActivity()!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)
                val fm = navigation.fragmentManager()
                // FragmentManager does not allow a transaction to be committed after its state is
                // saved, so in that case the whole page change is skipped.
                if (!fm.isStateSaved()) {
                    val transaction = fm.beginTransaction()
                    val socialFragment = fm.findFragmentById(R.id.social_container)
                    if (socialFragment != null) {
                        transaction.l(socialFragment)
                    }
                    // Custom animations apply to the operations added after them, so each
                    // setCustomAnimations call comes before the container it animates.
                    transaction.setCustomAnimations(R.anim.top_enter__300_delay_300, R.anim.top_exit__300, R.anim.top_enter__300_delay_300, R.anim.top_exit__300)
                    transaction.m(R.id.top_container, EditorTopFragment.newInstance(),
                        EditorTopFragment::class.java.name)
                    transaction.setCustomAnimations(R.anim.middle_panel_enter, R.anim.middle_panel_exit, R.anim.middle_panel_pop_enter, R.anim.middle_panel_pop_exit)
                    transaction.m(R.id.middle_container, EditorMiddleFragment.newInstance(),
                        EditorMiddleFragment::class.java.name)
                    transaction.setCustomAnimations(R.anim.bottom_enter__300_delay_300, R.anim.bottom_exit__300, R.anim.bottom_enter__300_delay_300, R.anim.bottom_exit__300)
                    transaction.m(R.id.bottom_container, EditorBottomFragment.newInstance(),
                        EditorBottomFragment::class.java.name)
                    // Only the editor transaction goes on the back stack, under the name editor,
                    // so a back-stack pop reverses it with the pop animations set above.
                    transaction.addToBackStack("editor")
                    transaction.e()
                }
            }
            2 -> {
                if (getActivity() != null) getActivity()!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                val nav = navigation

                var miFragment: PageFragment
                // The remote config flag picks SocialFeedFragment when true and BasicFeedFragment
                // otherwise for the middle container.
                val socialNetworkEnabled = remoteConfig.getBoolean("social_network_enabled")
                val fm = nav.fragmentManager()

                if (!fm.isStateSaved()) {
                    val transaction = fm.beginTransaction()

                    val topFragment = fm.findFragmentById(R.id.top_container)
                    if (topFragment != null) {
                        // Enter and pop-exit are 0, so only the top panel's exit and pop-enter
                        // animate.
                        transaction.setCustomAnimations(0, R.anim.top_exit__300, R.anim.top_enter__300_delay_300, 0)
                        transaction.l(topFragment)
                    }
                    transaction.setCustomAnimations(R.anim.middle_panel_enter, R.anim.middle_panel_exit, R.anim.middle_panel_pop_enter, R.anim.middle_panel_pop_exit)
                    if (socialNetworkEnabled) {
                        miFragment = SocialFeedFragment.newInstance()
                    } else {
                        miFragment = BasicFeedFragment.newInstance()
                    }
                    transaction.m(
                        R.id.middle_container,
                        miFragment,
                        miFragment.javaClass.name)
                    val fragment = fm.findFragmentById(R.id.bottom_container)
                    // The bottom fragment is used only when it is present and visible.
                    if (fragment != null && fragment.isVisible()) {
                        transaction.setCustomAnimations(0, R.anim.bottom_exit__300, R.anim.bottom_enter__300_delay_300, 0)
                        transaction.l(fragment)
                    }
                    transaction.e()
                }
            }
            0 -> {
                // With fine location permission, the page is left to navigation.openMainScreen.
                // Without it, a LocationPermissionFragment takes the middle container, and the
                // social, top and bottom containers are handled as on page 2.
                if (PermissionUtils.hasPermissions(
                        requireContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    if (getActivity() != null) getActivity()!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)
                    navigation.openMainScreen()
                } else {
                    if (getActivity() != null) getActivity()!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    val fm = navigation.fragmentManager()
                    if (!fm.isStateSaved()) {
                        val transaction = fm.beginTransaction()

                        val socialFragment = fm.findFragmentById(R.id.social_container)
                        if (socialFragment != null) {
                            transaction.l(socialFragment)
                        }

                        val topFragment = fm.findFragmentById(R.id.top_container)
                        if (topFragment != null) {
                            transaction.setCustomAnimations(0, R.anim.top_exit__300, R.anim.top_enter__300_delay_300, 0)
                            transaction.l(topFragment)
                        }
                        transaction.setCustomAnimations(R.anim.middle_panel_enter, R.anim.middle_panel_exit, R.anim.middle_panel_pop_enter, R.anim.middle_panel_pop_exit)
                        transaction.m(R.id.middle_container, LocationPermissionFragment(),
                            LocationPermissionFragment::class.java.name)
                        val fragment = fm.findFragmentById(R.id.bottom_container)
                        if (fragment != null && fragment.isVisible()) {
                            transaction.setCustomAnimations(0, R.anim.bottom_exit__300, R.anim.bottom_enter__300_delay_300, 0)
                            transaction.l(fragment)
                        }
                        transaction.e()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * This key is shared by onSaveInstanceState, which writes it, and onActivityCreated, which
         * reads it.
         */
        private val BUNDLE_KEY_IGNORE_ON_REPEAT: String = "ignoreOnRepeat"
    }
}
