package app.camera.ui

// Moved aside from HomeFragment2.kt: the members whose classes are not built yet: the update check (UpdateUtils; the
// stored time is read by nothing) and the super user's "Function test" item (FunctionTestMenuListener).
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
import app.media.store.PermissionUtils
import app.permissions.JsonUtils
import ee.DateTimeEditDialog
import app.weather.Coordinates
import app.weather.WeatherLanguages
import app.social.feed.NavigationTarget
import androidx.fragment.app.FragmentResultListener
import java.util.Date
import java.util.Locale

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


// moved
import app.util.CommonUtils
