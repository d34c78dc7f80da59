/*
 * Handles a dialog button press by running one of several screen actions, chosen by the action id
 * fixed at construction. Each branch casts the stored target to the type its action needs, so an
 * id paired with the wrong target fails with a ClassCastException when the button is clicked. The
 * else branch covers every id not listed, such as 3, 6, 14 or anything above 15, and treats the
 * target as a ThankYouDialog.
 */
package app.callbacks2

// Moved aside from ActionDialogClickListener.kt: the branches whose screens' classes are not built
// yet (sign-in, profile, posts, camera, editor, Batch, Facebook). This file stays out of the build
// (build/left-out.txt); a branch goes back into onClick once its classes build.

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.net.toUri
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import com.batch.android.dialog.BatchAlertDialog
import com.facebook.login.DeviceAuthDialog
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import java.util.Locale
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity
import app.base.BaseActivity
import app.binding.AspectRatio
import app.camera.ui.DetailedDialogFragment
import app.camera.ui.FiltersFragment
import app.camera.ui.HomeFragment
import app.camera.ui.HomeFragment2
import app.camera.ui.MainFragment
import app.camera.ui.ThankYouDialog
import app.dialogs.DialogBuilder
import app.events.EventBus
import location.GeoCoordinates
import app.geo.LanguageSupport
import app.modes.CaptureMode
import app.modes.ModeEvent
import app.photo.filters.SessionImpl
import app.remote.Analytics
import app.runnables.ActionRunnable
import app.settings.AppHost
import app.settings.SettingsFragment
import app.social.feed.PostDetailFragment
import app.social.feed.PostTaskCompleteListener
import app.social.tasks.TaskCompletionHandler
import app.tasks2.TaskCallback
import app.ui.ActivityHost
import app.ui.EditProfileDialog
import app.ui.SocialLoginFragment
import app.views.ViewBindingHolder

class ActionDialogClickListener(target: Any?, actionId: Int) :
    android.content.DialogInterface.OnClickListener {
    /**
     * Chooses the branch in onClick; this and target are only read after construction.
     */
    val actionId: Int
    val target: Any?

    init {
        this.actionId = actionId
        this.target = target
    }

    /**
     * This is overridden onClick, but actionId is checked to determine behaviour
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when(actionId) {
            1 -> {
                // Open the Apps google play page
                val context: Context = target as AppHost
                // The store app's URI is tried first. Only its ActivityNotFoundException is
                // caught, so if the web fallback also finds no activity, that exception
                // propagates.
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, "market://details?id=${context.packageName}".toUri()))
                } catch (e: ActivityNotFoundException) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=${context.packageName}".toUri()))
                }
            }
            2 -> {
                // Exit the app
                (target as MainActivity).finishAfterTransition()
            }
            5 -> {
                // Sign-out happens before the menu update, so the user is signed out even if the
                // casts below fail.
                FirebaseAuth.getInstance().signOut()
                // The target's mainView must be a NavigationView. If no menu item has this id, the
                // title change is skipped.
                val loginButton = ((target as ViewBindingHolder).mainView as NavigationView).menu.findItem(2131363275)
                loginButton?.setTitle(2131952328)
                dialog.dismiss()
            }
            7 -> {
                // The pressed button index is passed through unchanged.
                BatchAlertDialog.onButtonClick(target as BatchAlertDialog, dialog, which)
            }
            8 -> {
                val authDialog = target as DeviceAuthDialog
                // The content view is rebuilt before login restarts, and login starts only when a
                // request exists.
                val view = authDialog.initializeContentView(false)
                authDialog.dialog?.setContentView(view)
                authDialog.request?.let { authDialog.startLogin(it) }
            }
            11 -> {
                // FiltersFragment
                val filtersFragment = target as FiltersFragment
                // Index 0 with "9:16" is written, read back and mapped to an AspectRatio; either
                // !! throws if the value is missing or unrecognised.
                filtersFragment.cameraState.aspectRatio.setValue(IndexedValue(0, "9:16"))
                val current = filtersFragment.cameraState.aspectRatio.getValue()!!
                val c = AspectRatio.fromValue(current.value)!!
                filtersFragment.applyAspectRatio(c)
            }
            12 -> {
                // HomeFragment
                val homeFragment = target as HomeFragment
                // A fragment that is not added does nothing at all, including no mode event.
                if (homeFragment.isAdded) {

                    val dataViewModel = homeFragment.dataViewModel
                    // Analytics, settings, editor model and session are all reset before any new
                    // weather is fetched.
                    dataViewModel.analyticsCenter.reset()
                    dataViewModel.settings.clear()
                    homeFragment.editorViewModel.resetModel()

                    (homeFragment.session as SessionImpl).reset()

                    // With no last location, both weather fetches are skipped, but the mode event
                    // below is still posted.
                    val loc = homeFragment.myLocationManager.getLastLocation()
                    loc?.let { location ->
                        val coordinates = GeoCoordinates(location.latitude, location.longitude)
                        val weatherViewModel = homeFragment.dataViewModel
                        // Unsupported device languages fall back to English
                        val language = Locale.getDefault().language.lowercase(Locale.ROOT)
                        // For example, a device language "xx" that is absent from
                        // supportedLanguages is sent as "en", while a supported one is sent
                        // lowercased.
                        weatherViewModel.fetchWeatherForLocation(
                            "default", coordinates.latitude, coordinates.longitude,
                            if (!LanguageSupport.supportedLanguages.contains(language)) "en" else language
                        )
                        // This second fetch gets no language and uses the same "default" key.
                        weatherViewModel.fetchWeather(coordinates.latitude, coordinates.longitude, "default")
                    }
                    // Tab 2 switches to SOCIAL mode; any other tab switches to CAMERA.
                    if (homeFragment.mainFragmentViewModel.selectedTab == 2) {
                        EventBus.getDefault().post(ModeEvent(CaptureMode.SOCIAL, true))
                    } else {
                        EventBus.getDefault().post(ModeEvent(CaptureMode.CAMERA, true))
                    }
                }
            }
            13 -> {
                // MainFragment
                dialog.dismiss()
                // The login fragment is shown on MainFragment's parent manager and tagged with its
                // class name.
                SocialLoginFragment().show((target as MainFragment).parentFragmentManager, SocialLoginFragment::class.java.name)
            }
            15 -> {
                // DetailedDialogFragment
                dialog.dismiss()
                (target as DetailedDialogFragment).dismissAllowingStateLoss()
            }
            else -> {
                // ThankYouDialog
                dialog.dismiss()
                (target as ThankYouDialog).dismissAllowingStateLoss()
            }
        }
    }
}
