package app.camera.ui

// Moved aside from HomeFragment2.kt (and ApptentiveFeedbackCallback.kt): the members whose classes are not built yet:
// shared-image and gallery intake into the editor (MediaStoreHelper.readMetadata/isSupported, DateTimeEditDialog,
// app.callbacks2.ResultDialogFragment, NavigateEvent), journal sync (MediaSync), the past/current weather lookup for a
// picked photo (Coordinates, WeatherLanguages, fetchAdditionalData),
// push deep links (PushTaskHandler, TaskCompleteHandler, SuccessListenerAdapter), the overlay-catalog badge
// (SkinCatalogRepository.getCategories, BillingManager.getOwnedProducts), the profile toolbar menu (MenuItemHandler,
// SocialUserMenuClickListener), the sign-out confirmation (l.i_2, DismissClickListener),
// the update check (UpdateUtils) and the home fab. This file stays out
// of the build (build/left-out.txt); a member goes back into the class once its classes build.

import app.dates.DateUtils
import app.callbacks2.ResultDialogFragment
import app.editor.MediaType
import app.events.ActivityLauncherEvent
import app.events.NavigateEvent
import app.events.Screen
import app.media.store.MediaItem
import app.media.store.MediaStoreHelper
import app.media.store.MediaSync
import app.media.store.PermissionUtils
import app.permissions.JsonUtils
import ee.DateTimeEditDialog
import app.ui.UserFollowState
import app.ui2.GalleryFragment
import app.weather.Coordinates
import app.weather.WeatherLanguages
import notifications.scheduling.PushResponse
import app.social.feed.NavigationTarget
import app.events.LocationPermissionEvent
import app.events.PreferenceActionEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.random.Random
import android.os.Parcelable
import android.text.TextUtils
import com.google.firebase.firestore.Source
import app.firestore.Analytics
import androidx.fragment.app.FragmentResultListener
import java.util.Date
import java.util.Locale

    /**
     * Marks the journal popup as shown and synchronises the media library for the current user,
     * showing the progress indicator while it runs.
     */
    suspend fun syncJournalMedia() {
        // Returns silently without storage permission. Callers launch this on GlobalScope, so UI
        // changes are switched to the main thread.
        if (!PermissionUtils.hasReadExternalStoragePermission()) {
            return
        }
        withContext(Dispatchers.Main) {
            binding?.progressBar?.visibility = View.VISIBLE
        }
        try {
            context?.let {
                PreferenceManager.getDefaultSharedPreferences(it).edit()
                    .putBoolean("journal_popup_first_launch", false).apply()
            }
            // A null user is passed through to MediaSync as is. Any exception is printed and
            // swallowed, and the finally block hides the progress bar even on failure.
            val user = userManagerRepository.currentUser?.data
            MediaSync.sync(mediaRepository, user)
        } catch (exception: Exception) {
            exception.printStackTrace()
        } finally {
            // The binding may already be null if the view was destroyed while the sync ran.
            withContext(Dispatchers.Main) {
                binding?.progressBar?.visibility = View.GONE
            }
        }
    }

    @Subscribe
    fun onEvent(e: ActivityLauncherEvent) {
        // The date is kept so a permission grant can replay this event, and so the picked item can
        // use it.
        pendingPhotoDate = e.date
        if (PermissionUtils.hasReadExternalStoragePermission()) {
            val launcher = this.locationPermissionLauncher
            if (launcher != null) {
                try {
                    launcher.launch(null)
                } catch (exception: ActivityNotFoundException) {
                    this.binding?.run {
                        this.root.context?.applicationContext?.let { context ->
                            Toast.makeText(context, R.string.alert_no_app_for_intent, 1).show()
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

            val finalMessage = if (TextUtils.isEmpty(message)) context.getString(2131952585) else message
            val finalTitle = if (TextUtils.isEmpty(title)) context.getString(2131952771) else title
            val finalGrantButton = if (TextUtils.isEmpty(grantButton)) context.getString(android.R.string.ok) else grantButton
            val finalDenyButton = if (TextUtils.isEmpty(denyButton)) context.getString(android.R.string.cancel) else denyButton

            Xe.b(this, finalMessage, finalTitle, finalGrantButton, finalDenyButton, 1251).c()
        } else {
            // Request code 1251 ties the result to LocationPermissionEvent and
            // ActivityListResetEvent below.
            PermissionUtils.requestPermission(1251, this, getString(R.string.camera_permission_rationale))
        }
    }

    @Subscribe
    fun onEvent(e: LocationPermissionEvent) {
        when (e.requestCode) {
            // Replays the pending launch after a grant. Without a stored date, nothing is
            // replayed.
            1251 -> {
                this.pendingPhotoDate?.let { date ->
                    this.onEvent(ActivityLauncherEvent(date))
                }
            }

            1252 -> {
                // GlobalScope outlives this fragment. syncJournalMedia checks the binding before
                // touching views.
                GlobalScope.launch {
                    syncJournalMedia()
                }
            }
        }
    }

    @Subscribe
    fun onEvent(e: PreferenceActionEvent) {
        GlobalScope.launch {
            syncJournalMedia()
        }
    }

    @Subscribe
    fun onEvent(e: UserFollowState) {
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
        val superUser = userManagerRepository.currentUser?.data
        // Follow actions are skipped on the signed-in user's own profile. Visit and follow are
        // shown only for users who are not hidden, and unhide only for hidden ones.
        if (superUser != null && superUser.getId() != e.user.getId()) {
            this.binding?.run {
                this.toolbar.menu?.findItem(R.id.action_visit_profile)?.apply {
                    isVisible = !superUser.getHiddenUsersIds().contains(e.user.getId())
                    setOnMenuItemClickListener(MenuItemHandler(
                        this@HomeFragment2,
                        e,
                        2
                    ))
                }
            }
            this.binding?.run {
                this.toolbar.menu?.findItem(R.id.action_follow)?.apply {
                    setVisible(!superUser.getHiddenUsersIds().contains(e.user.getId()))
                    setOnMenuItemClickListener(SocialUserMenuClickListener(
                        this@HomeFragment2,
                        superUser,
                        e
                    ))
                }
            }
            this.binding?.run {
                this.toolbar.menu?.findItem(R.id.action_unhide_user)?.apply {
                    setVisible(superUser.getHiddenUsersIds().contains(e.user.getId()))
                    setOnMenuItemClickListener(SocialUserMenuClickListener(superUser, e, this@HomeFragment2))
                }
            }
        }
    }

    /**
     * Keeps one set of skin ids per catalog category in "prefsOverlay". An empty store counts as a
     * first run: the current ids are seeded and no comparison is made. After that, a category is
     * new when its stored set is missing or differs. For example, stored {a, b} against catalog
     * {a, b, c} shows the badge; {a, b} against {a, b} does not.
     */
    fun updateOverlayBadge(context: Context) {
        val catalog = this.skinCatalogRepository
        val premium = this.hasPurchased()
        val skinCategories = catalog.getCategories(this.billingRepository.getOwnedProducts(), premium)
        val preferences = context.getSharedPreferences("prefsOverlay", 0)
        if (!preferences.all.isEmpty()) {
            // A category is new when its stored skin ids are missing or differ from the catalog
            val hasNewContent = skinCategories.any { category ->
                val currentIds = category.skins.map { it.id }.toSet()
                val savedIds = preferences.getStringSet(category.id, null)
                savedIds.isNullOrEmpty() || currentIds != savedIds
            }

            if (hasNewContent) {
                this.binding?.run {
                    this.socialNavigationView.getOrCreateBadge(2131363366).setVisible(true, false)
                }
            } else {
                this.binding?.run {
                    this.socialNavigationView.removeBadge(2131363366)
                }
            }
        } else {
            val editor = preferences.edit()
            // The "rome" category is left out of the seed.
            skinCategories.filter { it.id != "rome" }.forEach { category ->
                editor.putStringSet(category.id, category.skins.map { it.id }.toSet())
            }
            editor.apply()

            this.binding?.run {
                this.socialNavigationView.getOrCreateBadge(2131363366)
            }
        }
    }

            // -1 is Activity.RESULT_OK. On success the tab is switched, and the premium dialog may
            // be offered instead of the badge dialog.
            1540, 1548 -> {
                if (resultCode == -1) {
                    this.dataViewModel.selectedTabId = 2131363364
                    this.binding?.run {
                        this.bottomNavigationView.setSelectedItemId(this@HomeFragment2.dataViewModel.selectedTabId)
                    }
                    val chance = this.remoteConfig.getLong("premium_dialog_after_share_chance_percentage")
                    // remoteConfig holds a percentage. nextInt(100) yields 0 to 99, so a value of
                    // 25 passes for 0 to 24, which is a 25% chance. A value of 0 never passes, and
                    // 100 or more always passes. Premium users never see the dialog.
                    if (Random.nextInt(100) < chance && !this.hasPurchased()) {
                        if (isAdded && !isStateSaved) {
                            DetailedDialogFragment.newInstance(0, false)
                                .show(childFragmentManager, DetailedDialogFragment::class.java.name)
                        }
                        // Returning here skips showBadgeDialog, so only one dialog appears after a
                        // share.
                        return
                    }
                }
                showBadgeDialog()
                return
            }




        val pushResponse = this.activity?.intent?.getParcelableExtra<Parcelable>("PushResponseExtra") as? PushResponse
        val deepLinkType = pushResponse?.deeplinkType
        if (deepLinkType != null) {
            when (deepLinkType) {
                "like" -> {
                    val objectId = pushResponse.deeplinkObjectId
                    if (!objectId.isNullOrEmpty()) {
                        Analytics.postsCollection().document(objectId)
                            .get(Source.DEFAULT)
                            .addOnCompleteListener(PushTaskHandler(this, 1))
                    }
                    handled = true
                }

                "profile", "follow" -> {
                    val objectId = pushResponse.deeplinkObjectId
                    // A blank id, or the signed-in user's own id, opens the user's own profile
                    // instead of fetching one.
                    if (objectId != null && !objectId.isBlank() &&
                        objectId != userManagerRepository.currentUser?.data?.getId()
                    ) {
                        Analytics.usersCollection().document(objectId)
                            .get(Source.DEFAULT)
                            .addOnCompleteListener(TaskCompleteHandler(this, 1))
                    } else {
                        this.binding?.run {
                            this.toolbar.menu?.findItem(R.id.action_social_sign_out)?.isVisible = true
                        }
                        this.binding?.run {
                            this.toolbar.menu?.findItem(R.id.action_bookmarks)?.isVisible = true
                        }
                        this.navigation.openProfile(
                            userManagerRepository.currentUser?.data,
                            userManagerRepository.currentUser,
                            false,
                            this.dataViewModel.socialFeedState
                        )
                    }
                    handled = true
                }

                "badge" -> {
                    val currentUser = userManagerRepository.currentUser
                    if (currentUser != null) {
                        val user = currentUser.data
                        val badgeId = pushResponse.deeplinkObjectId
                        val existingBadgeDialog = childFragmentManager.findFragmentByTag(MiriNorFragment::class.java.name) as? MiriNorFragment
                        var dialogShown = false
                        // When the badge dialog cannot be shown, the badges tab is selected
                        // instead.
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
                                this.socialNavigationView.setSelectedItemId(2131363367)
                            }
                        }
                        handled = true
                    }
                }

                "category" -> {
                    val objectId = pushResponse.deeplinkObjectId
                    // "category" counts as handled only when an id is present.
                    if (objectId != null) {
                        FirebaseFirestore.getInstance(FirebaseApp.getInstance("social"))
                            .collection("ws_categories").document(objectId).get(Source.DEFAULT)
                            .addOnSuccessListener(
                                SuccessListenerAdapter(
                                    0,
                                    SuccessCallbackFunction(this, 1)
                                )
                            )
                        handled = true
                    }
                }

                "post", "share", "comment", "comment_like" -> {
                    val objectId = pushResponse.deeplinkObjectId
                    if (!objectId.isNullOrEmpty()) {
                        Analytics.postsCollection().document(objectId)
                            .get(Source.DEFAULT)
                            .addOnCompleteListener(PushTaskHandler(this, 0))
                    }
                    handled = true
                }
            }
        }





    @Subscribe
    fun onEvent(e: ActivityListResetEvent) {
        if (e.requestCode == 1251) {
            this.pendingPhotoDate = null
        }



// onCreateView / fields
import whitelist.ClickListenerWrapper


// onCreateView / fields
        val loadingObserver = DispatchingLambda(homeInstance, 23)
        this.dataViewModel.loadingState.observe(viewLifecycleOwner) { loadingObserver(it) }
        this.locationPermissionLauncher = this.registerForActivityResult(androidx.fragment.app.e0(7), ApptentiveFeedbackCallback(this, 1))


// onCreateView / fields
import app.intro.DispatchingLambda


// onCreateView
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)!!
        if (UpdateUtils.isAppUpdated(
                context,
                sharedPreferences,
                getString(R.string.pref_version_update_time)
            )
        ) {
            // Stores the package's lastUpdateTime under the same preference key that isAppUpdated
            // is given.
            val editor = sharedPreferences.edit()
            val appStoreUpdateTime = context.packageManager.getPackageInfo(
                context.packageName,
                0
            ).lastUpdateTime
            editor.putLong(getString(R.string.pref_version_update_time), appStoreUpdateTime).apply()
        }



// onCreateView / fields
import app.update.UpdateUtils


// onCreateView / fields
    var locationPermissionLauncher: ActivityResultLauncher<Void?>? = null


// onCreateView / fields
import java.util.Date


    @Subscribe
    fun onEvent(e: SocialLoginEvent) {
        // When not signed in, this opens the login dialog. Otherwise it asks for confirmation
        // before signing out.
        if (FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser == null) {
            if (isAdded && !isStateSaved) {
                SocialLoginDialog.newInstance().show(childFragmentManager, SocialLoginDialog::class.java.name)
            }
            return
        }
        l.i_2(requireContext(), R.style.AlertDialog).setTitle(getString(R.string.dialog_title_did_you_know))
            .d(getString(R.string.action_social_logout))
            .setPositiveButton(
                R.string.action_sign_out,
                DialogClickListener(this, 14)
            )
            .setNegativeButton(android.R.string.cancel, DismissClickListener(5))
            .create().show()
    }



// moved
import events.SocialLoginEvent


// moved
import app.alerts.DismissClickListener


// moved
import app.settings.DialogClickListener


// refreshSnapshotsBadge
            FirebaseFirestore.getInstance(FirebaseApp.getInstance("social"))
                .collection("ws_snapshots").document("GLOBAL").get(Analytics.getSource(context, "snapshot"))
                .addOnCompleteListener(TaskCompleteHandler(this, 0))


// moved
import com.google.firebase.firestore.FirebaseFirestore


// updateSuperUserMenu
            this.binding?.run {
                this.toolbar.menu?.add("Function test")?.setOnMenuItemClickListener(FunctionTestMenuListener())
            }


// onEvent(SocialProfileArgs), GALLERY
                    transaction.g(R.id.social_profile_container, GalleryFragment(), GalleryFragment::class.java.name)


// moved
import app.util.CommonUtils


// onViewCreated
        this.updateOverlayBadge(view.context)


// ApptentiveFeedbackCallback.onActivityResult, kind 1 (the picked Uri)
            else -> {
                // A null Uri is ignored.
                val uri = output as Uri?
                if (uri != null) {
                    fragment.handleSharedImage(
                        uri,
                    )
                }
            }
