package app.camera.ui

// Moved aside from HomeFragment2.kt: the members whose classes are not built yet: journal sync (MediaSync: the
// importWeathershots of the left-out catch-all app/media/store/TypefaceCreator), the replay or reset of a journal day's
// photo pick after a permission answer (app.events.LocationPermissionEvent/PreferenceActionEvent and a request-coded
// ActivityListResetEvent: the built events of those names cross, the grant is events.PreferenceActionEvent), the
// premium offer after a share (DetailedDialogFragment, in the first commit under no name), the toolbar-title observer
// (DataViewModel.loadingState, set by nothing), the update check (UpdateUtils; the stored time is read by nothing), the
// super user's "Function test" item (FunctionTestMenuListener), and the profile's gallery tab
// (app.ui2.GalleryFragment).
// This file stays out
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
import app.ui2.GalleryFragment
import app.weather.Coordinates
import app.weather.WeatherLanguages
import app.social.feed.NavigationTarget
import app.events.LocationPermissionEvent
import app.events.PreferenceActionEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.random.Random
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
    fun onEvent(e: ActivityListResetEvent) {
        if (e.requestCode == 1251) {
            this.pendingPhotoDate = null
        }



// onCreateView / fields
        val loadingObserver = DispatchingLambda(homeInstance, 23)
        this.dataViewModel.loadingState.observe(viewLifecycleOwner) { loadingObserver(it) }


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


// updateSuperUserMenu
            this.binding?.run {
                this.toolbar.menu?.add("Function test")?.setOnMenuItemClickListener(FunctionTestMenuListener())
            }


// onEvent(SocialProfileArgs), GALLERY
                    transaction.g(R.id.social_profile_container, GalleryFragment(), GalleryFragment::class.java.name)


// moved
import app.util.CommonUtils
