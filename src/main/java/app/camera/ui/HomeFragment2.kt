/*
 * Runs the home screen: a drawer with its navigation view, a toolbar, two bottom navigation bars,
 * a floating button and an ad view, all reached through one view binding. onCreateView builds the
 * binding and wires listeners and result launchers. onViewCreated restores the selected tab and
 * the badges. onStart registers the EventBus subscriber and a database listener, then acts once on
 * a shared item or a push deep link, and onStop undoes both registrations. Sign-in, premium, tab
 * and permission changes arrive as events that update menu titles, badges and the drawer lock.
 * Shared, picked and returned media go through applyLocationMetadata and openEditor, which load
 * weather, fill the editor view model and post a ModeEvent.
 */
package app.camera.ui

import whitelist.ClickListenerWrapper
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import whatsnew.ui.WhatsNewDialogFragment
import androidx.preference.PreferenceManager
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import app.ui.WhatsNewSnapshotListener
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photoweather.viewmodels.EditorViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.ads.AdsRepository
import analytics.api.AnalyticsCenter
import app.callbacks.CallbackHandler
import app.databinding.MiriNorBinding
import app.drawer.DrawerActionHandler
import events.ActivityListResetEvent
import events.ActivityReloadEvent
import events.DrawerLockEvent
import events.ExploreBadgeEvent
import events.PreferenceChangedEvent
import events.SettingsChangedEvent
import events.SnackbarEvent
import events.TabSelectionEvent
import events.WhatsNewEvent
import app.journal.PlacesFragment
import listeners.ActionClickListener
import app.location.LocationTracker
import app.location.NetworkMonitor
import app.data.MediaRepository
import app.shared.TemperatureFormatter
import app.premium.BadgesManager
import app.premium.BillingManager
import app.premium.SocialBadgeController
import remoteconfig.RemoteConfig
import ee.ActivityResultListener
import app.photo.filters.Session
import app.photo.filters.SettingsStore
import skins.SkinCatalogRepository
import app.social.feed.PostsFragment
import app.ui.DrawerToggleHelper
import app.ui.SocialLoginDialog
import pub.devrel.easypermissions.EasyPermissions
import app.ui.SocialProfileArgs
import app.ui.ProfileTab
import app.ui.UserFollowState
import app.events.SocialLoginEvent
import app.settings.DialogClickListener as DismissClickListener
import app.callbacks2.ActionDialogClickListener
import mirinor.MiriNorFragment
import mobi.cylerix.photoweather.features.social.model.UserBadge
import core.coroutines.ConfigContinuation
import androidx.fragment.app.FragmentResultListener
import app.callbacks2.ResultDialogFragment
import app.media.store.MediaItem
import app.media.store.MediaStoreHelper
import camera.CameraMode
import dates.DateUtils
import ee.DateTimeEditDialog
import events.CaptureMode
import events.ModeEvent
import language.LanguageSupport
import location.GeoCoordinates
import java.util.Date
import java.util.Locale
import android.text.TextUtils
import app.media.store.PermissionUtils
import pub.devrel.easypermissions.AppSettingsDialog
import events.DateSelectedEvent
import app.data.Analytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import notifications.scheduling.PushResponse
import android.os.Parcelable
import app.media.store.MediaSync
import events.LocationPermissionEvent
import events.PreferenceActionEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.random.Random
import app.intro.DispatchingLambda
import app.ui2.GalleryFragment

/**
 * Takes activity results through ActivityResultListener, whose onActivityResult carries a Bundle,
 * and the location dialog's answer through FragmentResultListener under the key "rqMediaLocation".
 */
class HomeFragment2 : BaseFragment3(), ActivityResultListener, FragmentResultListener {

    /**
     * Set in onCreateView and nulled in onDestroyView. Every UI change outside view creation goes
     * through binding?., so an event that arrives while no view exists changes nothing.
     */
    var binding: MiriNorBinding? = null
    /**
     * The lateinit dependencies must be assigned before onCreateView runs, because it reads
     * remoteConfig, billingRepository and userManagerRepository; reading one that is unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var settings: SettingsStore
    lateinit var session: Session
    lateinit var analyticsCenter: AnalyticsCenter
    lateinit var networkManager: NetworkMonitor
    lateinit var remoteConfig: RemoteConfig
    /**
     * Built in onCreateView from childFragmentManager and remoteConfig, and used by onStart to
     * open the user's own profile from a deep link.
     */
    lateinit var navigation: TemperatureFormatter
    lateinit var myLocationManager: LocationTracker
    lateinit var userManagerRepository: SocialBadgeController
    lateinit var mediaRepository: MediaRepository
    lateinit var billingRepository: BillingManager
    lateinit var skinCatalogRepository: SkinCatalogRepository
    lateinit var badgesRepository: BadgesManager
    lateinit var adsRepository: AdsRepository
    /**
     * The button in the drawer header; updateAdsButton sets its text and click listener, and it
     * stays null if the header has no such view.
     */
    var premiumButton: Button? = null
    /**
     * Removed from the drawer in onDestroyView when it is not null.
     */
    var drawerListener: DrawerLayout.DrawerListener? = null
    /**
     * Kept after onCreateView adds it as a drawer listener, so that onDestroyView can remove the
     * same instance.
     */
    var drawerToggle: DrawerToggleHelper? = null
    /**
     * The query and its listener are created in onCreateView. The listener is attached in onStart
     * and detached in onStop, so it only listens while the fragment is started.
     */
    lateinit var lastWhatsNewRequest: Query
    lateinit var lastWhatsNewCallback: WhatsNewSnapshotListener
    /**
     * The journal day chosen through DateSelectedEvent. It survives the permission request, is
     * cleared on denial, replaces the timestamp of the next handled media item (and is then
     * cleared), and is the default date for the date-and-time dialog.
     */
    var pendingPhotoDate: Date? = null
    /**
     * Registered in onCreateView. A DateSelectedEvent launches it once read storage access is
     * held.
     */
    var pickMediaLauncher: ActivityResultLauncher<Void?>? = null

    /**
     * Shared with the activity and its other fragments, so selectedTabId and the preference
     * overrides outlive this fragment's view.
     */
    val dataViewModel: DataViewModel by activityViewModels()

    val editorViewModel: EditorViewModel by activityViewModels()

    /**
     * Scoped to this fragment. The drawer code reaches it through homeViewModel().
     */
    private val homeViewModelLazy: HomeViewModel by viewModels()

    fun homeViewModel() = homeViewModelLazy

    /**
     * Shows the badge dialog for the user's most recently awarded badge, but only when the
     * signed-in user has unclaimed badges. Nothing is shown when a claim dialog is already
     * visible, when the fragment is detached, or after its state was saved.
     */
    fun showBadgeDialog() {
        val superUser = userManagerRepository.currentUser?.user
        if (superUser != null && superUser.hasUnclaimedBadges()) {
            // Null entries are dropped. If no badge is left, the result is null and no dialog is
            // shown.
            val latestBadge: UserBadge? = superUser.badges.values.filterNotNull().maxByOrNull { it.lastAwardTime() }
            val existingDialog = childFragmentManager.findFragmentByTag(MiriNorFragment::class.java.name) as? MiriNorFragment
            if (isAdded && latestBadge != null) {
                if (existingDialog != null) {
                    // A dialog found under the same tag counts as blocking only if it was opened
                    // with "claim" set to true and is on screen.
                    val claim = existingDialog.arguments?.getBoolean("claim", false) ?: false
                    if (claim && existingDialog.isVisible) {
                        return
                    }
                }
                // A dialog shown after the state was saved would commit a transaction that throws
                // IllegalStateException, so it is skipped.
                if (!isStateSaved) {
                    MiriNorFragment.newInstance(superUser, latestBadge.id, true)
                        .show(childFragmentManager, MiriNorFragment::class.java.name)
                }
            }
        }
    }
    fun hasPurchased(): Boolean =
        this.billingRepository.isPremium()

    /**
     * Signs the user out of the "social" Firebase app, the default Firebase app, Facebook and
     * Google sign-in. It then restores the drawer item's title and refreshes the notifications
     * badge, which is removed now that no social user is signed in. Last, it posts
     * ActivityListResetEvent with the user that was passed in.
     */
    fun signOut(user: SocialUser?) {
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).signOut()
        FirebaseAuth.getInstance().signOut()
        // Facebook is signed out only with its SDK up (it stays down without an app id)
        if (com.facebook.FacebookSdk.isInitialized()) LoginManager.getInstance().logOut()
        // The Google client is built with the ID token request for the web client id, plus email
        // and profile, and its signOut is then called.
        val builder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        builder.requestIdToken(getString(R.string.default_web_client_id))
        builder.requestEmail()
        builder.requestProfile()
        val options = builder.build()
        GoogleSignIn.getClient(requireContext(), options).signOut()
        this.binding?.run {
            this.navView.menu?.findItem(R.id.action_premium)?.setTitle(R.string.action_more)
        }
        context?.let { refreshSnapshotsBadge(it) }
        EventBus.getDefault().post(ActivityListResetEvent(user))
    }

    /**
     * Routes each result by request code. Codes that are not handled here are passed on to child
     * fragments.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        when (requestCode) {
            // Request code 1547: the drawer is closed first, whatever the result.
            1547 -> {
                this.binding?.homeDrawerLayout?.closeDrawers()
                if (resultCode == Activity.RESULT_OK) {
                    val parcelableUser = data?.getParcelable<SocialUser>("user")
                    // A RESULT_OK without a "user" parcel ends the whole task, just as any other
                    // result does below.
                    if (parcelableUser == null) {
                        activity?.finishAndRemoveTask()
                        return
                    }

                    // After a sign-in that returned a user, the premium button, the notifications
                    // badge, the user menu, the drawer item's title and the profile badge are all
                    // brought up to date. ActivityReloadEvent is also posted, which unlocks the
                    // drawer.
                    updateAdsButton(this.hasPurchased())
                    context?.let { refreshSnapshotsBadge(it) }
                    this.updateSuperUserMenu(parcelableUser)

                    this.binding?.run {
                        val menuItem = this.navView.menu?.findItem(R.id.action_premium)
                        menuItem?.title = requireContext().getString(R.string.action_sign_out)
                    }

                    EventBus.getDefault().post(ActivityReloadEvent(parcelableUser))
                    updateBadgesBadge()
                    return
                }
                activity?.finishAndRemoveTask()
                showBadgeDialog()
            }

            // On success the tab is switched, and the premium dialog may be offered instead of the
            // badge dialog.
            1540, 1548 -> {
                // Only a successful result switches to the home tab. Selecting the item on
                // bottomNavigationView also runs its item listener.
                if (resultCode == Activity.RESULT_OK) {
                    this.dataViewModel.selectedTabId = R.id.social_nav_home
                    this.binding?.run {
                        this.bottomNavigationView.setSelectedItemId(this@HomeFragment2.dataViewModel.selectedTabId)
                    }
                    // The value is read as a percentage: nextInt(100) gives 0 to 99, so a value of
                    // 30 shows the dialog in 30 of 100 draws. A value of 0 never shows it, and 100
                    // or more always does unless the user is premium.
                    val chance = this.remoteConfig.getLong("premium_dialog_after_share_chance_percentage")
                    if (Random.nextInt(100) < chance && !this.hasPurchased()) {
                        if (isAdded && !isStateSaved) {
                            DialogFactory.createDetailed(0)
                                .show(childFragmentManager, ErrorDialogFragment::class.java.name)
                        }
                        // When the premium dialog is offered, or was due but could not be shown
                        // because the state was saved, the badge dialog is skipped.
                        return
                    }
                }
                showBadgeDialog()
                return
            }

            // Request code 123 returns a MediaItem under "metadata". Without it nothing happens.
            123 -> {
                if (data != null) {
                    val mediaItem = data.getParcelable<MediaItem>("metadata")
                    if (mediaItem != null) {
                        // When a location was chosen, "selectedDate" becomes the session date (0,
                        // the epoch, if that key is missing) and the location string overrides the
                        // preference. applyLocationMetadata runs afterwards, so a media timestamp
                        // other than -1 replaces this date.
                        if (data.containsKey("selectedLocation")) {
                            this.session.setSessionDate(Date(data.getLong("selectedDate", 0L)))
                            this.dataViewModel.preferenceLiveData.overrides.location = data.getString("selectedLocation")
                        }
                        applyLocationMetadata(mediaItem)
                        openEditor(mediaItem)
                    }
                }
                return
            }

            else -> {
                // Only added children that implement ActivityResultListener receive the result,
                // and every one of them does. The badge dialog follows.
                childFragmentManager.fragments.forEach { fragment ->
                    if (fragment.isAdded && fragment is ActivityResultListener) {
                        fragment.onActivityResult(requestCode, resultCode, data)
                    }
                }
                showBadgeDialog()
            }
        }
    }

    /**
     * Builds the binding and wires every listener and launcher. Event handlers and the lifecycle
     * methods that come later expect binding, navigation, lastWhatsNewRequest and
     * lastWhatsNewCallback to have been set here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Created first, because deep-link handling in onStart calls openProfile on it.
        navigation = TemperatureFormatter(childFragmentManager, remoteConfig)
        val homeInstance = MiriNorBinding.inflate(inflater, container, false)
        this.binding = homeInstance
        val drawerLayout = homeInstance.root
        val context = drawerLayout.context
        // The floating button's handler is wrapped in ClickListenerWrapper.
        homeInstance.homeFab.setOnClickListener(ClickListenerWrapper(SocialClickHandler(this, 0)))

        // Header view 0 of the navigation view. If that view or button_premium is missing,
        // premiumButton stays null and updateAdsButton does nothing.
        val navigationMenuView = homeInstance.navView.getHeaderView(0)
        this.premiumButton = navigationMenuView?.findViewById(R.id.button_premium)
        this.updateAdsButton(this.hasPurchased())

        // The drawer menu must be inflated before any of its items can be found by id.
        homeInstance.navView.inflateMenu(R.menu.home_drawer)
        // The sign-in/sign-out item reads as the signed-in state says (signOut and the sign-ins set it later)
        if (FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser != null) {
            homeInstance.navView.menu.findItem(R.id.action_premium)?.setTitle(R.string.action_sign_out)
        }

        // A query on the root of the default database, ordered by priority. Nothing is read until
        // onStart adds the listener.
        val request = FirebaseDatabase.getInstance().reference.orderByPriority()
        this.lastWhatsNewRequest = request
        val snapshotListener = WhatsNewSnapshotListener(this, context, homeInstance, 1)
        this.lastWhatsNewCallback = snapshotListener

        // This launcher and the next one are handed to DrawerActionHandler, which starts
        // activities from drawer items.
        val drawerResultLauncher = this.registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), ApptentiveFeedbackCallback(this, 0))
        // The invitation's result is not read.
        val taggedResultLauncher = this.registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()) { }
        // The Uri of a photo or video that the user picks, or null.
        val pickMedia = object : androidx.activity.result.contract.ActivityResultContract<Void?, Uri?>() {
            // The wildcard type together with EXTRA_MIME_TYPES limits the picker to images and
            // videos.
            override fun createIntent(context: Context, input: Void?) = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
            // A cancelled pick, or one without data, returns null.
            override fun parseResult(resultCode: Int, intent: Intent?) = if (resultCode == android.app.Activity.RESULT_OK) intent?.data else null
        }
        this.pickMediaLauncher = this.registerForActivityResult(pickMedia, ApptentiveFeedbackCallback(this, 1))
        // All drawer item clicks go through one DrawerActionHandler, built with the binding, the
        // context and both launchers.
        homeInstance.navView.setNavigationItemSelectedListener(
            DrawerActionHandler(
                this,
                homeInstance,
                context,
                drawerResultLauncher,
                taggedResultLauncher,
                6
            )
        )

        // syncState matches the toolbar icon to the drawer's current open or closed state.
        DrawerToggleHelper(homeInstance, requireActivity(), drawerLayout).also {
            this.drawerToggle = it
            drawerLayout.addDrawerListener(it)
            it.syncState()
        }

        // DrawerLockEvent sets it again, and ActivityReloadEvent unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        homeInstance.toolbar.setNavigationOnClickListener(ActionClickListener(homeInstance, 23))
        homeInstance.toolbar.inflateMenu(R.menu.menu_explore)
        val superUser = userManagerRepository.currentUser?.user
        this.updateSuperUserMenu(superUser)
        homeInstance.toolbar.setOnMenuItemClickListener(CallbackHandler(26, this, homeInstance))
        // One listener serves both navigation bars, so a tap on either bar goes through the same
        // handler.
        val itemSelectedListener = ConfigContinuation(this, homeInstance, context, 4)
        homeInstance.bottomNavigationView.setOnItemSelectedListener(itemSelectedListener)
        homeInstance.socialNavigationView.setOnItemSelectedListener(itemSelectedListener)
        val loadingObserver = DispatchingLambda(homeInstance, 23)
        // Observed with viewLifecycleOwner, so updates stop once the view is destroyed.
        this.dataViewModel.feedTitle.observe(viewLifecycleOwner) { loadingObserver(it) }

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). On older
        // versions nothing is asked, and if the permission is already held nothing is asked
        // either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !EasyPermissions.hasPermissions(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            )
        ) {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.notifications_permission_rationale),
                66843,
                Manifest.permission.POST_NOTIFICATIONS
            )
        }

        // The drawer layout is the binding's root and becomes the fragment's view.
        return drawerLayout
    }

    /**
     * Releases the ad view and the drawer listeners while the binding still exists. The binding is
     * then nulled before super, so later events find no view.
     */
    override fun onDestroyView() {
        this.adsRepository.destroyAdView()
        this.drawerListener?.let { listener ->
            this.binding?.run {
                this.homeDrawerLayout.removeDrawerListener(listener)
            }
        }
        this.drawerToggle?.let { toggle ->
            this.binding?.run {
                this.homeDrawerLayout.removeDrawerListener(toggle)
            }
        }
        this.binding = null
        super.onDestroyView()
    }

    @Subscribe
    fun onEvent(e: DateSelectedEvent) {
        // The date is stored before any permission check, so a grant answered with request code
        // 1251 can replay this event.
        pendingPhotoDate = e.date
        if (PermissionUtils.hasReadExternalStoragePermission()) {
            val launcher = this.pickMediaLauncher
            if (launcher != null) {
                try {
                    // The contract takes no input, so null is passed.
                    launcher.launch(null)
                } catch (exception: ActivityNotFoundException) {
                    this.binding?.run {
                        this.root.context?.applicationContext?.let { context ->
                            Toast.makeText(context, R.string.alert_no_app_for_intent, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        } else if (PermissionUtils.isPermissionPermanentlyDenied(this)) {
            val context = requireContext()
            val title = context.getString(R.string.dialog_camera_permission_rationale_v2)
            val message = context.getString(R.string.camera_permission_rationale)
            val denyButton = context.getString(android.R.string.cancel)
            val grantButton = context.getString(R.string.action_settings)

            // Each text falls back to another resource, or to a platform string, when its own
            // resource is empty.
            val finalMessage = if (TextUtils.isEmpty(message)) context.getString(2131952585) else message
            val finalTitle = if (TextUtils.isEmpty(title)) context.getString(2131952771) else title
            val finalGrantButton = if (TextUtils.isEmpty(grantButton)) context.getString(android.R.string.ok) else grantButton
            val finalDenyButton = if (TextUtils.isEmpty(denyButton)) context.getString(android.R.string.cancel) else denyButton

            // The settings dialog uses the same request code 1251 as the direct request.
            AppSettingsDialog.Builder(this).setRationale(finalMessage).setTitle(finalTitle)
                .setPositiveButton(finalGrantButton).setNegativeButton(finalDenyButton).setRequestCode(1251).build().show()
        } else {
            // Request code 1251 ties the answer, which the activity posts, to PreferenceActionEvent
            // (granted) and LocationPermissionEvent (denied) below.
            PermissionUtils.requestReadStoragePermissionFor(requireActivity(), getString(R.string.camera_permission_rationale), 1251)
        }
    }

    /**
     * A permission granted (the activity posts it). Every grant synchronises the journal (it
     * returns at once without storage access); 1251 also replays the journal day's pick.
     */
    @Subscribe
    fun onEvent(e: PreferenceActionEvent) {
        // Only code 1251 replays the pending pick. Now that the permission is held, the replay
        // reaches the picker.
        when (e.code) {
            1251 -> {
                this.pendingPhotoDate?.let { date ->
                    this.onEvent(DateSelectedEvent(date))
                }
            }
        }
        // Started in GlobalScope, so the sync is not tied to this fragment's lifecycle.
        // syncJournalMedia moves to the main thread by itself for the progress bar.
        GlobalScope.launch {
            syncJournalMedia()
        }
    }

    /** A permission denied (the activity posts it): the journal day's pick is dropped. */
    @Subscribe
    fun onEvent(e: LocationPermissionEvent) {
        // Other request codes leave the pending date in place.
        if (e.code == 1251) {
            this.pendingPhotoDate = null
        }
    }

    @Subscribe
    fun onEvent(e: ActivityReloadEvent) {
        // Unlocks the drawer, which onCreateView and DrawerLockEvent lock closed.
        this.binding?.run {
            this.homeDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            // Signed in through MainFragment's wall while this page is up: the drawer's item signs out
            this.navView.menu?.findItem(R.id.action_premium)?.setTitle(R.string.action_sign_out)
        }
    }

    /**
     * Premium state, the notifications badge, the user menu and the profile badge all depend on
     * preferences, so they are all refreshed together.
     */
    @Subscribe
    fun onEvent(e: PreferenceChangedEvent) {
        this.updateAdsButton(this.hasPurchased())
        context?.let { this.refreshSnapshotsBadge(it) }
        this.updateSuperUserMenu(userManagerRepository.currentUser?.user)
        updateBadgesBadge()
    }

    /**
     * With a signed-in social user, the GLOBAL document of ws_snapshots is fetched, using the
     * source that Analytics.getSource picks, and handed to TaskCompleteListener. Without a user,
     * the notifications badge is removed right away.
     */
    fun refreshSnapshotsBadge(context: Context) {
        if (FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser != null) {
            FirebaseFirestore.getInstance(FirebaseApp.getInstance("social"))
                .collection("ws_snapshots").document("GLOBAL").get(Analytics.getSource(context, "snapshot"))
                .addOnCompleteListener(TaskCompleteListener(this, 0))
        } else {
            this.binding?.run {
                this.bottomNavigationView.removeBadge(R.id.notifications)
            }
        }
    }

    fun updateSuperUserMenu(user: SocialUser?) {
        if (user != null && user.superUser) {
        }
    }

    /**
     * Sticky and delivered on the main thread: registering in onStart hands over the last posted
     * event, so the bubble reflects news posted before this fragment started.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(e: WhatsNewEvent) {
        val context = this.context
        val sharedPreferences = if (context != null) PreferenceManager.getDefaultSharedPreferences(context) else null
        // An equal stored key means this snapshot was already seen, and nothing changes. Without a
        // context the preferences are null, so any non-null key counts as unseen.
        if (sharedPreferences?.getString("lastKeyOnClient", null) != e.snapshot.key) {
            this.binding?.run {
                this.navView.menu?.findItem(R.id.action_news)?.actionView?.findViewById<TextView>(R.id.bubble)?.apply {
                    this.visibility = View.VISIBLE
                    // The snapshot key is kept on the bubble view under pref_snapshot_key.
                    this.setTag(R.id.pref_snapshot_key, e.snapshot.key)
                }
            }
            this.binding?.run {
                // The toolbar's navigation icon is switched as well, so the drawer button shows
                // news too.
                this.toolbar.setNavigationIcon(R.drawable.ic_menu_white_no_snapshot_24dp)
            }
        }
    }

    /**
     * Reads premium once. A premium user also has the ads removed.
     */
    @Subscribe
    fun onEvent(e: SettingsChangedEvent) {
        val b1 = this.hasPurchased()
        this.updateAdsButton(b1)
        if (b1) {
            this.adsRepository.removeAds()
        }
    }

    @Subscribe
    fun onEvent(e: DrawerLockEvent) {
        this.binding?.run {
            this.homeDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    @Subscribe
    fun onEvent(e: SnackbarEvent) {
        // Without a view no snackbar is made. Its action and callback come from the event.
        this.view?.let { v ->
            val snackbar = Snackbar.make(v, v.resources.getText(R.string.tap_to_save), Snackbar.LENGTH_LONG)
            snackbar.setAction(R.string.action_more, e.actionListener)
            snackbar.addCallback(e.callback)
            snackbar.show()
        }
    }

    @Subscribe
    fun onEvent(e: TabSelectionEvent) {
        // Home and notifications live on bottomNavigationView, overlays and profile on
        // socialNavigationView. The chosen tab is selected on its own bar and the other bar gets
        // -1. Any other id changes nothing.
        when (this.dataViewModel.selectedTabId) {
            R.id.notifications,
            R.id.social_nav_home -> {
                this.binding?.run {
                    this.bottomNavigationView.setSelectedItemId(
                        this@HomeFragment2.dataViewModel.selectedTabId
                    )
                }
                this.binding?.run {
                    this.socialNavigationView.setSelectedItemId(-1)
                }
            }

            R.id.social_nav_overlays,
            R.id.social_nav_profile -> {
                this.binding?.run {
                    this.bottomNavigationView.setSelectedItemId(-1)
                }
                this.binding?.run {
                    this.socialNavigationView.setSelectedItemId(
                        this@HomeFragment2.dataViewModel.selectedTabId
                    )
                }
            }
            else -> {}
        }
    }

    /**
     * Delivered on the main thread. It replaces the profile container's content for the tab and
     * commits only while the fragment is added and its state is not saved.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: SocialProfileArgs) {
        if (isAdded && !isStateSaved) {
            val transaction = childFragmentManager.beginTransaction()
            when (e.tabType) {
                ProfileTab.GALLERY -> {
                    transaction.replace(R.id.social_profile_container, GalleryFragment(), GalleryFragment::class.java.name)
                }

                ProfileTab.CALENDAR -> {
                    transaction.replace(R.id.social_profile_container, PlacesFragment(), PlacesFragment::class.java.name)
                }

                ProfileTab.POSTS -> {
                    val user = e.user
                    // Without a user, PostsFragment is created with no arguments.
                    val postsFragment = if (user != null) {
                        PostsFragment.newInstance(user)
                    } else {
                        PostsFragment()
                    }
                    transaction.replace(R.id.social_profile_container, postsFragment, PostsFragment::class.java.name)
                }
            }
            transaction.commit()
        }
    }

    @Subscribe
    fun onEvent(e: UserFollowState) {
        // The gallery and places items are shown only when the event asks for media actions. Their
        // handlers get indexes 0 and 1.
        if (e.showMediaActions) {
            this.binding?.run {
                this.toolbar.menu?.findItem(R.id.action_gallery)?.apply {
                    isVisible = true
                    setOnMenuItemClickListener(MenuItemHandler(this@HomeFragment2, e, 0))
                }
            }

            this.binding?.run {
                this.toolbar.menu?.findItem(R.id.action_places)?.apply {
                    isVisible = true
                    setOnMenuItemClickListener(MenuItemHandler(this@HomeFragment2, e, 1))
                }
            }
        }
        val superUser = userManagerRepository.currentUser?.user
        // These items change only when another user's profile is shown; for the signed-in user's
        // own profile they stay as they were. Visit profile and follow are shown unless that user
        // is hidden, and unhide only when the user is hidden, so follow and unhide never show
        // together.
        if (superUser != null && superUser.id != e.user.id) {
            this.binding?.run {
                this.toolbar.menu?.findItem(R.id.action_visit_profile)?.apply {
                    isVisible = !superUser.hiddenUsersIds.contains(e.user.id)
                    setOnMenuItemClickListener(MenuItemHandler(
                        this@HomeFragment2,
                        e,
                        2
                    ))
                }
            }
            this.binding?.run {
                this.toolbar.menu?.findItem(R.id.action_follow)?.apply {
                    setVisible(!superUser.hiddenUsersIds.contains(e.user.id))
                    setOnMenuItemClickListener(SocialUserMenuClickListener(
                        this@HomeFragment2,
                        superUser,
                        e
                    ))
                }
            }
            this.binding?.run {
                this.toolbar.menu?.findItem(R.id.action_unhide_user)?.apply {
                    setVisible(superUser.hiddenUsersIds.contains(e.user.id))
                    setOnMenuItemClickListener(SocialUserMenuClickListener(superUser, e, this@HomeFragment2))
                }
            }
        }
    }

    @Subscribe
    fun onEvent(e: SocialLoginEvent) {
        // Without a signed-in social user, the login dialog opens. Otherwise a dialog asks to
        // confirm signing out.
        if (FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser == null) {
            if (isAdded && !isStateSaved) {
                SocialLoginDialog.newInstance().show(childFragmentManager, SocialLoginDialog::class.java.name)
            }
            return
        }
        AlertDialog.Builder(requireContext(), R.style.AlertDialog).setTitle(getString(R.string.dialog_title_did_you_know))
            .setMessage(getString(R.string.action_social_logout))
            .setPositiveButton(
                R.string.action_sign_out,
                ActionDialogClickListener(this, 14)
            )
            .setNegativeButton(android.R.string.cancel, DismissClickListener(5))
            .create().show()
    }

    @Subscribe
    fun onExploreBadgeUpdate(e: ExploreBadgeEvent) {
        // Clears the notifications badge that refreshSnapshotsBadge manages.
        this.binding?.run {
            this.bottomNavigationView.removeBadge(R.id.notifications)
        }
    }

    /**
     * Marks the journal popup as shown and synchronises the media library for the current user,
     * showing the progress indicator while it runs.
     */
    suspend fun syncJournalMedia() {
        // Without read storage permission it returns before the progress bar is touched.
        if (!PermissionUtils.hasReadExternalStoragePermission()) {
            return
        }
        // Callers such as the GlobalScope launch run off the main thread, so view changes are
        // posted to Dispatchers.Main.
        withContext(Dispatchers.Main) {
            binding?.progressBar?.visibility = View.VISIBLE
        }
        try {
            context?.let {
                PreferenceManager.getDefaultSharedPreferences(it).edit()
                    .putBoolean("journal_popup_first_launch", false).apply()
            }
            val user = userManagerRepository.currentUser?.user
            // Imports the media for the current user, which may be null.
            MediaSync.importWeathershots(mediaRepository, user)
        } catch (exception: Exception) {
            // Any failure is only printed. finally hides the progress bar even then, or does
            // nothing if the binding is gone.
            exception.printStackTrace()
        } finally {
            withContext(Dispatchers.Main) {
                binding?.progressBar?.visibility = View.GONE
            }
        }
    }

    /**
     * A timestamp of -1 leaves the session date alone. The location comes from the media item, or
     * else from the last known location. With no location, or no network, no weather is fetched.
     */
    fun applyLocationMetadata(metadata: MediaItem) {
        if (metadata.timestamp != -1L) {
            session.setSessionDate(Date(metadata.timestamp))
        }
        val location: GeoCoordinates?
        if (metadata.hasLocation()) {
            val latitude = metadata.latitude!!
            val longitude = metadata.longitude!!
            session.setSessionLocation(latitude, longitude)
            location = GeoCoordinates(latitude, longitude)
        } else {
            val lastLocation = myLocationManager.lastLocation
            location = if (lastLocation != null) {
                GeoCoordinates(lastLocation.latitude, lastLocation.longitude)
            } else {
                null
            }
        }
        if (location != null && networkManager.available) {
            // A user-chosen date before today's midnight loads past weather for that date plus the
            // default current weather. For example, yesterday goes this way, but a time earlier
            // today is not before the start of the day and takes the other branch.
            if (session.isSessionDateFromUser() && session.getSessionDate().before(DateUtils.startOfDay(Date()))) {
                val date = session.getSessionDate()
                val model = dataViewModel
                model.fetchPastWeather("past", location.latitude, location.longitude, date)
                model.fetchWeather(location.latitude, location.longitude, "default")
            } else {
                val model = dataViewModel
                val language = Locale.getDefault().language.lowercase(Locale.ROOT)
                // The device language is lowercased, and one missing from supportedLanguages
                // becomes "en".
                val weatherLanguage = if (!LanguageSupport.supportedLanguages.contains(language)) "en" else language
                model.fetchWeather("default", location.latitude, location.longitude, weatherLanguage)
                model.fetchWeather(location.latitude, location.longitude, "default")
            }
        }
    }

    /**
     * Opens a shared or chosen item in the editor. A null or unsupported item is ignored.
     */
    fun handleSharedImage(uri: Uri) {
        val photo = MediaStoreHelper.getMediaItem(uri)
        if (photo != null && MediaStoreHelper.isSupported(uri)) {
            // A pending journal day replaces the item's timestamp and is used up, so it applies to
            // one item only.
            this.pendingPhotoDate?.let { date ->
                photo.timestamp = date.time
                this.pendingPhotoDate = null
            }
            if (settings.useMediaMetadata()) {
                if (!photo.hasLocation()) {
                    val mediaType = photo.mimeType
                    // Items that are neither image nor video, or a detached fragment or one whose
                    // state was saved, stop here without opening the editor.
                    if (!mediaType.startsWith("image") && !mediaType.startsWith("video") || !isAdded || isStateSaved) {
                        return
                    }
                    // The listener is registered before the dialog is shown and is bound to
                    // viewLifecycleOwner. The answer then comes back through onFragmentResult,
                    // which opens the editor.
                    childFragmentManager.setFragmentResultListener("rqMediaLocation", viewLifecycleOwner, this)
                    ResultDialogFragment.newInstance(uri, photo)
                        .show(childFragmentManager, ResultDialogFragment::class.java.name)
                    return
                }
                applyLocationMetadata(photo)
            } else {
                // With media metadata turned off, the session is cleared and no weather is
                // fetched.
                session.clearSession()
            }
            openEditor(photo)
        }
    }

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        if (requestKey == "rqMediaLocation") {
            val mediaItem = result.getParcelable<MediaItem>("metadata")
            // 0: edit date and time, 1: use the chosen location, anything else: cancelled
            val resultCode = result.getInt("resultId", 0)
            if (resultCode != 0) {
                if (resultCode != 1) {
                    // On a cancel, both editor sources are cleared.
                    this.editorViewModel.photoUri = null
                    this.editorViewModel.videoPath = null
                } else if (mediaItem != null) {
                    applyLocationMetadata(mediaItem)
                    openEditor(mediaItem)
                }
            } else if (mediaItem != null) {
                // The pending journal day takes precedence over the item's own timestamp.
                val selectedDate = pendingPhotoDate ?: Date(mediaItem.timestamp)
                if (isAdded && !isStateSaved) {
                    DateTimeEditDialog.newInstance(selectedDate, mediaItem)
                        .show(childFragmentManager, DateTimeEditDialog::class.java.name)
                }
            }
        }
    }

    /**
     * The mime type prefix decides between video and photo. The camera mode and exactly one of
     * videoPath or photoUri are set, with the other cleared so the editor sees a single source.
     * ModeEvent then switches to the editor.
     */
    fun openEditor(metadata: MediaItem) {
        val isVideo = metadata.mimeType.startsWith("video")
        val uri = metadata.uri
        if (isVideo) {
            this.dataViewModel.preferenceLiveData.mode.setValue(CameraMode.Video)
            this.editorViewModel.photoUri = null
            this.editorViewModel.videoPath = uri.toString()
        } else {
            this.dataViewModel.preferenceLiveData.mode.setValue(CameraMode.Photo)
            this.editorViewModel.videoPath = null
            this.editorViewModel.photoUri = uri.toString()
        }
        this.editorViewModel.sourceType = "camera_android_gallery"
        EventBus.getDefault().post(ModeEvent(CaptureMode.EDITOR, true))
    }
    /**
     * The database listener and the EventBus registration come first, so the events that sharing
     * or a deep link triggers are received. A shared stream is handled before any push data.
     */
    override fun onStart() {
        super.onStart()
        lastWhatsNewRequest.addValueEventListener(lastWhatsNewCallback)
        EventBus.getDefault().register(this)
        var handled = false
        val intent = this.activity?.intent
        if (intent?.action == Intent.ACTION_SEND) {
            val stream = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            if (stream != null) {
                // The extra is removed so a later onStart does not open the same item again.
                this.activity?.intent?.removeExtra(Intent.EXTRA_STREAM)
                this.handleSharedImage(stream)
                // After a share, the push and notification extras and the badge dialog are left
                // for a later start.
                return
            }
        }
        // Push data arrives as a parcel under "PushResponseExtra". Without one, only the
        // notification cleanup and the badge dialog run.
        val pushResponse = this.activity?.intent?.getParcelableExtra<Parcelable>("PushResponseExtra") as? PushResponse
        val deepLinkType = pushResponse?.deeplinkType
        if (deepLinkType != null) {
            when (deepLinkType) {
                "like" -> {
                    val objectId = pushResponse.deeplinkObjectId
                    // A like opens its post through PostDetailsListener with index 1. The case
                    // counts as handled even with no object id.
                    if (!objectId.isNullOrEmpty()) {
                        Analytics.posts().document(objectId)
                            .get(Source.DEFAULT)
                            .addOnCompleteListener(PostDetailsListener(this, 1))
                    }
                    handled = true
                }

                "profile", "follow" -> {
                    val objectId = pushResponse.deeplinkObjectId
                    // Another user's id loads that user's document. A missing, blank or own id
                    // shows the user's own profile, with the sign-out and bookmarks items visible.
                    if (objectId != null && !objectId.isBlank() &&
                        objectId != userManagerRepository.currentUser?.user?.id
                    ) {
                        Analytics.users().document(objectId)
                            .get(Source.DEFAULT)
                            .addOnCompleteListener(TaskCompleteListener(this, 1))
                    } else {
                        this.binding?.run {
                            this.toolbar.menu?.findItem(R.id.action_social_sign_out)?.isVisible = true
                        }
                        this.binding?.run {
                            this.toolbar.menu?.findItem(R.id.action_bookmarks)?.isVisible = true
                        }
                        this.navigation.openProfile(
                            userManagerRepository.currentUser?.user,
                            userManagerRepository.currentUser,
                            false,
                            this.dataViewModel.initProfileTab
                        )
                    }
                    handled = true
                }

                "badge" -> {
                    // Handled only with a signed-in user. The badge dialog opens unless a claim
                    // dialog is already visible, or the state prevents it, in which case the
                    // profile tab is selected instead.
                    val currentUser = userManagerRepository.currentUser
                    if (currentUser != null) {
                        val user = currentUser.user
                        val badgeId = pushResponse.deeplinkObjectId
                        val existingBadgeDialog = childFragmentManager.findFragmentByTag(MiriNorFragment::class.java.name) as? MiriNorFragment
                        var dialogShown = false
                        if (isAdded && !isStateSaved && badgeId != null) {
                            val claim = existingBadgeDialog?.arguments?.getBoolean("claim", false) ?: false
                            if (existingBadgeDialog == null || !(claim && existingBadgeDialog.isVisible)) {
                                MiriNorFragment.newInstance(user, badgeId, true)
                                    .show(childFragmentManager, MiriNorFragment::class.java.name)
                                dialogShown = true
                            }
                        }
                        if (!dialogShown) {
                            this.binding?.run {
                                this.socialNavigationView.setSelectedItemId(R.id.social_nav_profile)
                            }
                        }
                        handled = true
                    }
                }

                "category" -> {
                    val objectId = pushResponse.deeplinkObjectId
                    // Unlike the other cases, a category counts as handled only when an id is
                    // present.
                    if (!objectId.isNullOrEmpty()) {
                        FirebaseFirestore.getInstance(FirebaseApp.getInstance("social"))
                            .collection("ws_categories").document(objectId).get(Source.DEFAULT)
                            .addOnSuccessListener(
                                SuccessHandler(
                                    0,
                                    SocialClickHandler(this, 1)
                                )
                            )
                        handled = true
                    }
                }

                "post", "share", "comment", "comment_like" -> {
                    // Post, share, comment and comment-like deep links all open the post through
                    // PostDetailsListener with index 0.
                    val objectId = pushResponse.deeplinkObjectId
                    if (!objectId.isNullOrEmpty()) {
                        Analytics.posts().document(objectId)
                            .get(Source.DEFAULT)
                            .addOnCompleteListener(PostDetailsListener(this, 0))
                    }
                    handled = true
                }
            }
        }
        val activityIntent = this.activity?.intent
        if (activityIntent != null) {
            val extras = activityIntent.extras
            if (extras != null) {
                // -1 means no notification id. An id of 0 or more cancels that notification and
                // removes the extra.
                val notificationId = extras.getInt("NotificationId", -1)
                if (notificationId >= 0) {
                    (this.context?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(notificationId)
                    activityIntent.removeExtra("NotificationId")
                }
            }
            // Removed so the deep link is acted on only once.
            activityIntent.removeExtra("PushResponseExtra")
        }
        // The badge dialog is shown only when no deep link was handled.
        if (!handled) {
            this.showBadgeDialog()
        }
    }

    override fun onStop() {
        // Undoes the two registrations made in onStart.
        EventBus.getDefault().unregister(this)
        lastWhatsNewRequest.removeEventListener(lastWhatsNewCallback)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tab kept in the activity-scoped view model is selected again on a recreated view, on
        // the bar that owns it.
        when (this.dataViewModel.selectedTabId) {
            R.id.notifications,
            R.id.social_nav_home -> {
                this.binding?.run {
                    this.bottomNavigationView.setSelectedItemId(this@HomeFragment2.dataViewModel.selectedTabId)
                }
            }
            R.id.social_nav_overlays,
            R.id.social_nav_profile -> {
                this.binding?.run {
                    this.socialNavigationView.setSelectedItemId(this@HomeFragment2.dataViewModel.selectedTabId)
                }
            }
            else -> {
            }
        }
        // All three badges are recomputed for the new view.
        this.refreshSnapshotsBadge(view.context)
        this.updateOverlayBadge(view.context)
        this.updateBadgesBadge()
        // The drawer's what's-new item opens the list of posts once the drawer has closed.
        homeViewModel().whatsNewOpened.observe(viewLifecycleOwner) { opened ->
            if (opened && !isStateSaved) {
                // The flag is reset before showing, so a value the LiveData delivers again, for
                // example to a recreated view, does not reopen the dialog.
                homeViewModel().whatsNewOpened.value = false
                WhatsNewDialogFragment.newInstance().show(childFragmentManager, WhatsNewDialogFragment::class.java.name)
            }
        }
        if (this.view != null) {
            // The ad view is set up from the binding. onDestroyView destroys it.
            this.adsRepository.setupAdView(this.binding?.adView)
        }
    }

    /**
     * Marks the overlays tab when skin categories are new. On the first run, with empty
     * preferences, it stores each category's skin ids (all but "rome") and creates the badge. On
     * later runs it compares the stored ids with the catalog.
     */
    fun updateOverlayBadge(context: Context) {
        val catalog = this.skinCatalogRepository
        val premium = this.hasPurchased()
        val skinCategories = catalog.getCatalog(this.billingRepository.getActiveSubscriptions(), premium)
        val preferences = context.getSharedPreferences("prefsOverlay", Context.MODE_PRIVATE)
        if (!preferences.all.isEmpty()) {
            // A category is new when its stored skin ids are missing or differ from the catalog
            val hasNewContent = skinCategories.any { category ->
                val currentIds = category.skins.map { it.id }.toSet()
                val savedIds = preferences.getStringSet(category.id, null)
                // For example, stored {a, b} against a catalog with {a, b, c} differs, so the
                // badge is shown; identical sets leave no badge.
                savedIds.isNullOrEmpty() || currentIds != savedIds
            }

            if (hasNewContent) {
                this.binding?.run {
                    this.socialNavigationView.getOrCreateBadge(R.id.social_nav_overlays).setVisible(true, false)
                }
            } else {
                this.binding?.run {
                    this.socialNavigationView.removeBadge(R.id.social_nav_overlays)
                }
            }
        } else {
            val editor = preferences.edit()
            skinCategories.filter { it.id != "rome" }.forEach { category ->
                editor.putStringSet(category.id, category.skins.map { it.id }.toSet())
            }
            editor.apply()

            this.binding?.run {
                this.socialNavigationView.getOrCreateBadge(R.id.social_nav_overlays)
            }
        }
    }

    /** Opens a post that a push names (PostDetailsListener); [requestCode] 1 is a like's. */
    fun openPost(post: mobi.cylerix.photoweather.features.social.model.SocialPost, requestCode: Int) {
        if (isAdded && !isStateSaved) {
            // Shown only while the fragment is added and its state is not saved.
            app.social.feed.PostFragmentFactory.newInstance(requestCode, post, -1)
                .show(childFragmentManager, app.social.feed.PostDetailFragment::class.java.name)
        }
    }

    /**
     * Opens the URL with ACTION_VIEW. If no app can handle it, a toast is shown instead of a
     * crash.
     */
    fun openUrl(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            this.startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            exception.printStackTrace()
            Toast.makeText(context.applicationContext, R.string.alert_no_app_for_intent, Toast.LENGTH_LONG)
                .show()
        }
    }

    fun updateAdsButton(b: Boolean) {
        // The premium text differs for premium users. The click listener is set again on each
        // call.
        val buttonTextResId = if (b) R.string.action_premium_ready else R.string.action_premium
        this.premiumButton?.setText(buttonTextResId)
        this.premiumButton?.setOnClickListener(ActionClickListener(this, 24))
    }

    /**
     * Shows the profile badge while any of the signed-in user's badges is missing from
     * "badgesSeen". For example, seen {x} with badges {x, y} shows it. No badges at all, or no
     * user, removes it.
     */
    fun updateBadgesBadge() {
        val superUser = userManagerRepository.currentUser?.user
        if (superUser != null) {
            // getStringSet may return null, so an empty set is used instead.
            val seenBadges = this.badgesRepository.preferences.getStringSet("badgesSeen", emptySet()) ?: HashSet()
            if (seenBadges.containsAll(superUser.badges.values.map { it.id })) {
                this.binding?.run {
                    this.socialNavigationView.removeBadge(R.id.social_nav_profile)
                }
            } else {
                this.binding?.run {
                    this.socialNavigationView.getOrCreateBadge(R.id.social_nav_profile)
                }
            }
        } else {
            this.binding?.run {
                this.socialNavigationView.removeBadge(R.id.social_nav_profile)
            }
        }
    }

    companion object
}
