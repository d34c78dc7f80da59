/*
 * Builds and runs the app's main screen: onCreateView inflates the layout, wires the floating
 * button, the drawer header's premium button, the drawer menu, the toolbar and the tabs, registers
 * three activity-result launchers and shows the start tab chosen by remote config. A what's-new
 * query listener is added in onCreateView, removed in onStop and re-added in onStart, with
 * whatsNewListenerRemoved recording which happened last so it is not added twice. @Subscribe
 * handlers lock or unlock the drawer, show the what's-new dot, refresh the premium button and
 * start the first-launch import on a GlobalScope coroutine. onDestroyView clears the binding and
 * drawer references, and the drawer and what's-new handlers leave views alone while binding is
 * null.
 */
package app.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import mobi.cylerix.photoweather.R
import app.location.NetworkMonitor
import app.location.LocationTracker
import app.shared.TemperatureFormatter
import media.MediaRepository
import store.hasReadExternalStoragePermission
import store.importWeathershots
import app.premium.BillingManager
import analytics.api.AnalyticsCenter
import query.DataQuery
import remote.RemoteDatabase
import registration.ValueRegistration
import spec.QuerySpec
import databinding.FragmentMainBinding
import drawer.DrawerStateListener
import app.util.MultiTypeCallback
import common.FirestoreWriter
import app.settings.WidgetSettingsHandler
import workspace.TabSelectionListener
import app.journal.PlacesFragment
import app.ui2.GalleryFragment
import preferences.DefaultPreferences
import image.ImageDimensions
import support.ViewFinder
import events.DrawerLockEvent
import events.DrawerUnlockEvent
import events.FirstLaunchEvent
import events.PreferenceActionEvent
import events.PreferenceChangedEvent
import events.WhatsNewEvent
import remoteconfig.RemoteConfig
import remoteconfig.RemoteConfigHelper

/** The `MainFragment` is the main screen of the application, hosting the navigation drawer and the gallery and calendar tabs */
class MainFragment : BaseScreenFragment() {

    /**
     * drawerToggle is stored before being passed to the drawer layout's a, so onDestroyView can
     * pass the same object to s and then clear it.
     */
    var drawerToggle: DrawerToggleHelper? = null
    /**
     * Only read in onDestroyView, where it is passed to s when it and binding are both non-null,
     * then set to null.
     */
    var drawerListener: DrawerStateListener? = null

    /**
     * Looked up by raw resource id in the first drawer header view; it stays null when there is no
     * header or no match, so every use goes through ?.
     */
    var premiumButton: Button? = null

    @Inject
    lateinit var remoteConfig: RemoteConfig

    @Inject
    lateinit var networkMonitor: NetworkMonitor

    @Inject
    lateinit var locationTracker: LocationTracker

    /**
     * Recreated with the parent fragment manager and remote config on every onCreateView.
     */
    lateinit var pagerAdapter: TemperatureFormatter

    @Inject
    lateinit var mediaRepository: MediaRepository

    @Inject
    lateinit var analyticsCenter: AnalyticsCenter

    @Inject
    lateinit var billingRepository: BillingManager

    /**
     * Stored together with lastWhatsNewCallback so onStop and onStart can detach and reattach the
     * what's-new listener on the same query.
     */
    lateinit var lastWhatsNewRequest: DataQuery

    lateinit var lastWhatsNewCallback: WhatsNewCallback

    /**
     * True after onStop has removed the listener; onStart re-adds only then, and onCreateView
     * resets it to false because it registers a fresh listener itself. Example: create, start (no
     * add), stop (true), start (add, back to false).
     */
    private var whatsNewListenerRemoved = false

    // ---

    var binding: FragmentMainBinding? = null

    // ---

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // create pager adapter
        pagerAdapter = TemperatureFormatter(parentFragmentManager, remoteConfig)

        // inflate related view and create a new binding to it
        val root = inflater.inflate(R.layout.fragment_main, container, false)
        // Held in a field so event handlers and onDestroyView can reach the views; it is null
        // outside the view's lifetime.
        val newBinding = FragmentMainBinding.bind(root)
        binding = newBinding

        // get context
        val context = root.context

        // initialize FAB
        newBinding.fab.setOnClickListener(MainClickListener(this, 1))

        // premium button sits in the first header view of the navigation drawer
        val header: View? = newBinding.navigationView.k.c.getChildAt(0)
        premiumButton = header?.findViewById(2131363322)

        // set up premium button
        updatePremiumButton(billingRepository.isBillingSupported)

        // set up the navigation drawer
        newBinding.navigationView.g(R.menu.drawer)
        // The query from the remote database root is wrapped together with the callback and
        // registered directly through addRegistration, using the query's own source, location and
        // params.
        val request = RemoteDatabase.getInstance().getReference().getQuery()
        lastWhatsNewRequest = request
        val callback = WhatsNewCallback(this, context, newBinding, 0)
        lastWhatsNewCallback = callback
        whatsNewListenerRemoved = false
        val listener = TemperatureFormatter(24, request, callback)
        request.addRegistration(
            ValueRegistration(request.source, listener, QuerySpec(request.location, request.params))
        ) // new data listener

        // register for activity results
        val importLauncher = registerForActivityResult(
            androidx.fragment.app.e0(5),
            ShowMessageEvent(this)
        )
        // The launchers are registered here, while the fragment is still in its CREATED state as
        // AndroidX requires, and all three are handed to the drawer item handler so drawer entries
        // can launch them.
        val intruderSelfieLauncher = registerForActivityResult(
            androidx.fragment.app.e0(5),
            MultiTypeCallback(16)
        )
        val cameraLauncher = registerForActivityResult(
            androidx.fragment.app.e0(5),
            FirestoreWriter(this, newBinding, context, 17)
        )

        // handle navigation drawer item selection
        newBinding.navigationView.setNavigationItemSelectedListener(
            WidgetSettingsHandler(
                this, newBinding, context,
                cameraLauncher, importLauncher,
                intruderSelfieLauncher
            )
        )

        // attach listeners to navigation drawer
        val activity = activity
        drawerToggle = DrawerToggleHelper(
            newBinding, activity, newBinding.drawerLayout, newBinding.toolbar
        )
        newBinding.drawerLayout.a(drawerToggle!!)
        drawerToggle!!.syncState()

        // inflate the toolbar menu
        newBinding.toolbar.m(R.menu.main_actionbar)

        newBinding.toolbar.setOnMenuItemClickListener(ShowMessageEvent(this))

        // tab selection listener
        newBinding.tabs.a(TabSelectionListener(this, 2))

        // show the configured start screen if no fragment is attached yet
        if (isAdded && !isStateSaved && parentFragmentManager.C(R.id.fragment) == null) {
            val fragmentManager = parentFragmentManager
            val transaction = fragmentManager.beginTransaction()
            // The cast throws if remoteConfig is not a RemoteConfigHelper. Only "calendar" picks
            // tab 1 with PlacesFragment; "gallery" and any other or missing value fall to tab 0
            // with GalleryFragment, e.g. "map" opens the gallery.
            val screen = (remoteConfig as RemoteConfigHelper).getString("launch_app_screen")
            if (screen == "calendar") {
                newBinding.tabs.h(1)?.a()
                transaction.g(R.id.fragment, PlacesFragment(), PlacesFragment::class.java.name)
            } else if (screen == "gallery") {
                newBinding.tabs.h(0)?.a()
                transaction.g(R.id.fragment, GalleryFragment(), GalleryFragment::class.java.name)
            } else {
                newBinding.tabs.h(0)?.a()
                transaction.g(R.id.fragment, GalleryFragment(), GalleryFragment::class.java.name)
            }
            transaction.l()
        }
        val preferences = DefaultPreferences.getPreferences(context)
        val updateTimeKey = getString(R.string.notify_version_update_time)
        // When isNewVersion reports true, the package's lastUpdateTime is saved under the same
        // notify_version_update_time key that was passed to the check.
        if (ImageDimensions.isNewVersion(context, preferences, updateTimeKey)) {
            preferences.edit().putLong(
                getString(R.string.notify_version_update_time),
                context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime
            ).apply()
        }
        return root
    }

    /**
     * Each drawer reference is passed to s only while binding still exists, then all three fields
     * are nulled before super.onDestroyView, so this fragment holds no reference to the destroyed
     * views.
     */
    override fun onDestroyView() {
        if (drawerListener != null && binding != null) {
            binding!!.drawerLayout.s(drawerListener!!)
        }
        drawerListener = null
        if (drawerToggle != null && binding != null) {
            binding!!.drawerLayout.s(drawerToggle!!)
        }
        drawerToggle = null
        binding = null
        super.onDestroyView()
    }

    /**
     * With no threadMode, this and the lock handler run on the posting thread, unlike the
     * main-thread WhatsNewEvent handler; both do nothing while binding is null.
     */
    @Subscribe
    fun onEvent(event: DrawerUnlockEvent) {
        if (binding != null) {
            binding!!.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WhatsNewEvent) {
        val context = context
        val preferences = context?.getSharedPreferences(
            DefaultPreferences.getPreferencesName(context),
            Context.MODE_PRIVATE
        )
        // A null context gives null preferences and so a null saved key, which differs from any
        // non-null item key and shows the dot. Example: saved "a" with event "b" shows the dot;
        // saved "b" with event "b" changes nothing.
        val lastKeyOnClient = preferences?.getString("lastKeyOnClient", null)
        if (lastKeyOnClient != event.item.key) {
            val navigation: NavigationView? = if (binding != null) binding!!.navigationView else null
            var view: TextView? = null
            if (navigation != null && navigation.menu != null) {
                val menuItem = navigation.menu.findItem(R.id.drawerWhatsNew)
                if (menuItem != null && menuItem.actionView != null) {
                    view = menuItem.actionView!!.findViewById(R.id.menuDot)
                }
            }
            if (view != null) {
                view.visibility = View.VISIBLE
                // The key is stored on the dot view, so code reading R.id.TAG_KEY can tell which
                // item it marks.
                view.setTag(R.id.TAG_KEY, event.item.key)
            }
        }
    }

    /**
     * Re-reads isBillingSupported on any preference change and re-applies the button's text and
     * click listener.
     */
    @Subscribe
    fun onEvent(event: PreferenceChangedEvent) {
        updatePremiumButton(billingRepository.isBillingSupported)
    }

    @Subscribe
    fun onEvent(event: DrawerLockEvent) {
        if (binding != null) {
            binding!!.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    @Subscribe
    fun onEvent(event: PreferenceActionEvent) {
        // Only these two codes start the import; every other code is ignored.
        if (event.code == 1251 || event.code == 1252) {
            // GlobalScope is not tied to this fragment, so handleFirstLaunch may run after the
            // view or context is gone; it reads context null-safely.
            GlobalScope.launch {
                handleFirstLaunch()
            }
        }
    }

    @Subscribe
    fun onEvent(event: FirstLaunchEvent) {
        // Starts the same import unconditionally, unlike the code filter in the
        // PreferenceActionEvent handler.
        GlobalScope.launch {
            handleFirstLaunch()
        }
    }

    override fun onResume() {
        super.onResume()
        premiumButton?.isEnabled = true
    }

    /**
     * register here is paired with unregister in onStop.
     */
    override fun onStart() {
        super.onStart()
        ViewFinder.register(this)
        // Skipped on the first start after onCreateView, which has already registered a listener.
        if (whatsNewListenerRemoved) {
            val request = lastWhatsNewRequest
            val listener = TemperatureFormatter(24, request, lastWhatsNewCallback)
            request.addRegistration(
                ValueRegistration(request.source, listener, QuerySpec(request.location, request.params))
            )
            whatsNewListenerRemoved = false
        }
        // A non-null f selects the my-profile title and null selects sign-in; the title is
        // recomputed on every start.
        val preference = FirebaseAuth.getInstance().f
        val profileText = if (preference != null) {
            R.string.action_my_profile
        } else {
            R.string.action_signin
        }
        binding?.navigationView?.menu?.findItem(R.id.drawerSocial)?.setTitle(profileText)
    }

    override fun onStop() {
        ViewFinder.unregister(this)
        // removeListener receives lastWhatsNewCallback; setting the flag lets the next onStart
        // register again.
        lastWhatsNewRequest.removeListener(lastWhatsNewCallback)
        whatsNewListenerRemoved = true
        super.onStop()
    }

    /**
     * Open an address in a matching application
     *
     * @param context               Current reference to the context being used
     * @param applicationIdentifier Address to open
     */
    fun openUrl(context: Context, applicationIdentifier: String) {
        // Any string is parsed into a Uri for an ACTION_VIEW activity; only
        // ActivityNotFoundException is caught and shown as a long toast through the application
        // context, while other exceptions propagate.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(applicationIdentifier))
            startActivity(intent)
        } catch (activityNotFoundException: ActivityNotFoundException) {
            activityNotFoundException.printStackTrace()
            Toast.makeText(context.applicationContext, R.string.error_no_app_found, Toast.LENGTH_LONG).show()
        }
    }

    /** Updates text and click action of the premium button in the drawer header */
    fun updatePremiumButton(supported: Boolean) {
        // Supported billing gets a MainClickListener with code 0; otherwise the button gets
        // different text and a SimpleClickListener. Both paths use ?., so nothing happens when the
        // header has no button.
        if (supported) {
            premiumButton?.setText(2131952325)
            premiumButton?.setOnClickListener(MainClickListener(this, 0))
        } else {
            premiumButton?.setText(2131952711)
            premiumButton?.setOnClickListener(SimpleClickListener(0))
        }
    }

    /** Delegated path handling on image import for first application launch  */
    internal suspend fun handleFirstLaunch() {
        // Runs only with read-storage permission. The first-launch popup flag is cleared before
        // the import, and the import still runs when context is null and the flag cannot be
        // written.
        if (hasReadExternalStoragePermission()) {
            val context = context
            val preferences = context?.getSharedPreferences(
                DefaultPreferences.getPreferencesName(context),
                Context.MODE_PRIVATE
            )
            preferences?.edit()?.putBoolean("journal_popup_first_launch", false)?.apply()
            importWeathershots(mediaRepository, null)
        }
    }

    companion object
}
