/*
 * Adapts one callable type to several unrelated callbacks. The id fixed at construction picks a
 * branch of invoke, and that branch casts receiver, and input where it uses it, to the type it
 * expects, so a receiver paired with the wrong id fails with a ClassCastException only when
 * called. The branches sync premium status to the stored user and preferences, show a premium or
 * error dialog, forward a journal date, toggle event suppression, drive buttons and a progress bar
 * from view states, start the profile picture flow, or set a toolbar title. Every branch, and
 * every unmatched id, returns Unit.
 */
package app.intro

import android.os.Build
import android.text.Html
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.ui.hilt.PageOneFragment
import app.ui.hilt.PageThreeFragment
import app.viewmodel.data.Error
import app.viewmodel.data.Finished
import app.viewmodel.data.Loading
import app.viewmodel.data.Progress
import app.viewmodel.data.Ready
import app.viewmodel.data.Started
import app.viewmodel.data.ViewState
import com.google.android.material.button.MaterialButton
import app.camera.ui.MainFragment
import app.data.Analytics as UserStore
import app.photo.filters.SettingsStore
import app.settings.AppHost
import events.DataRefreshedEvent
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialUser
import org.greenrobot.eventbus.EventBus
import analytics.api.AnalyticsRegistry
import app.media.store.PermissionUtils
import app.ui.EditProfileDialog
import app.ui.ActivityHost
import app.camera.ui.ErrorDialogFragment
import app.camera.ui.ActionDialogFragment as PremiumPromptDialog
import app.journal.PlacesFragment
import events.DateSelectedEvent
import java.util.Date

// Runs one of several callbacks, chosen by id, against the given receiver.
class DispatchingLambda(@JvmField val receiver: Any?, @JvmField val id: Int) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        // Both receiver and id are fixed fields, so one instance always runs the same branch;
        // input is the only value that changes per call.
        return when (id) {
            3 -> {
                // The !! makes a null input throw here, before any premium check; the list itself
                // is only forwarded in the refresh event at the end.
                val list = (input as List<*>?)!!
                val host = receiver as AppHost
                val isPremium = host.billingRepository.isPremium()
                val userHolder = host.userManagerRepository.currentUser
                if (userHolder != null) {
                    // A missing expiration value is treated as 0 for the comparison and the write
                    // below.
                    val expirationTimestamp = host.billingRepository.expirationTime.value as Long? ?: 0L
                    val user = userHolder.user as SocialUser
                    // The remote document is written only when the flag or the expiration differs.
                    // For example, stored isPremium false with billing reporting true gives one
                    // update of both fields plus the edit time; identical values skip the call.
                    if (user.isPremium != isPremium || user.premiumExpirationTimestamp != expirationTimestamp) {
                        UserStore.users().document(user.id).update(
                            mapOf(
                                "lastUsedAppVersion" to "org.example.photoapp 6.4.41",
                                "isPremium" to isPremium,
                                "premiumExpirationTimestamp" to expirationTimestamp,
                                "lastEditTimestamp" to System.currentTimeMillis()
                            )
                        )
                    }
                }
                val settings = host.settings as SettingsStore
                val key = settings.context.getString(R.string.key_weathershot_logo)
                // The logo preference is the inverse of premium status, so non-premium users get
                // it set to true.
                settings.preferences.edit().putBoolean(key, !isPremium).apply()
                // Losing premium also forces the custom logo switch off; premium users keep
                // whatever value they had.
                if (!isPremium) {
                    val settingsStore = host.settings as SettingsStore
                    val otherKey = settingsStore.context.getString(R.string.key_custom_logo_switcher)
                    settingsStore.preferences.edit().putBoolean(otherKey, false).apply()
                }
                // Posted after both preference edits, so subscribers that read the in-memory
                // preferences see the new values.
                EventBus.getDefault().post(DataRefreshedEvent(list))
                Unit
            }
            4 -> {
                val host = receiver as ActivityHost
                // Dialogs are shown only while the host is attached and its state is not yet
                // saved, because showing a DialogFragment after state save throws; otherwise the
                // callback does nothing.
                if (host.isAdded && !host.isStateSaved) {
                    val billingRepository = host.billingRepository
                    // Which dialog appears depends only on isAnalyticsSent: true shows the premium
                    // prompt, false the error dialog.
                    if (billingRepository.isAnalyticsSent) {
                        PremiumPromptDialog.newInstance(0)
                            .show(host.parentFragmentManager, PremiumPromptDialog::class.java.name)
                    } else {
                        ErrorDialogFragment.newInstance(0, true)
                            .show(host.parentFragmentManager, ErrorDialogFragment::class.java.name)
                    }
                }
                Unit
            }
            12 -> {
                val date = input as Date
                val fragment = receiver as PlacesFragment
                // The date is posted before logging, so listeners receive it even when no tracker
                // is registered under that name and the log call is skipped.
                EventBus.getDefault().post(DateSelectedEvent(date))
                val tracker = (fragment.analyticsCenter as AnalyticsRegistry).getTracker("firebase")
                tracker?.logEvent(null, "ws_journal_empty_item_click")
                Unit
            }
            // A null input counts as false, so only an explicit true suppresses events.
            22 -> {
                (receiver as MainFragment).eventsSuppressed = (input as Boolean?) == true
                Unit
            }
            13 -> {
                val state = input as ViewState
                val fragment = receiver as PageOneFragment
                // Only Started disables the button; Finished, Error and Ready re-enable it, and
                // any other state leaves it unchanged. With no binding, each assignment is a
                // no-op.
                if (state is Started) {
                    (fragment.binding?.materialButton as MaterialButton?)?.isEnabled = false
                } else if (state is Finished) {
                    (fragment.binding?.materialButton as MaterialButton?)?.isEnabled = true
                } else if (state is Error) {
                    (fragment.binding?.materialButton as MaterialButton?)?.isEnabled = true
                } else if (state is Ready) {
                    (fragment.binding?.materialButton as MaterialButton?)?.isEnabled = true
                }
                Unit
            }
            9 -> {
                val dialog = receiver as EditProfileDialog
                val tracker = (dialog.analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")
                tracker?.accept(null, "social_profile_pic_change_click")
                // The click is logged in both paths. Without read permission, the request is made
                // only while the dialog still has an activity; otherwise nothing else happens.
                if (PermissionUtils.hasReadExternalStoragePermission()) {
                    dialog.launchImagePicker()
                } else {
                    val activity = dialog.activity
                    if (activity != null) {
                        val message = dialog.getString(R.string.social_picture_permission_rationale)
                        PermissionUtils.requestReadStoragePermissionFor(activity, message, 14)
                    }
                }
                Unit
            }
            14 -> {
                val state = input as ViewState
                val fragment = receiver as PageThreeFragment
                // Loading shows an indeterminate bar with loading text; Progress switches to a
                // determinate bar whose max is total.
                if (state is Loading) {
                    (fragment.binding?.progressBar as ProgressBar?)?.visibility = View.VISIBLE
                    (fragment.binding?.progressBar as ProgressBar?)?.isIndeterminate = true
                    (fragment.binding?.statusText as TextView?)?.text = fragment.getString(R.string.migration_loading)
                } else if (state is Progress) {
                    (fragment.binding?.progressBar as ProgressBar?)?.isIndeterminate = false
                    (fragment.binding?.progressBar as ProgressBar?)?.max = state.total
                    (fragment.binding?.progressBar as ProgressBar?)?.visibility = View.VISIBLE
                    // Animated setProgress and the flag-taking fromHtml exist only from API level
                    // N, so older devices use the plain progress setter and the three-argument
                    // fromHtml.
                    val sdkInt = Build.VERSION.SDK_INT
                    if (sdkInt >= Build.VERSION_CODES.N) {
                        val progressBar = fragment.binding?.progressBar as ProgressBar?
                        if (progressBar != null) {
                            progressBar.setProgress(state.current, true)
                        }
                    } else {
                        (fragment.binding?.progressBar as ProgressBar?)?.progress = state.current
                    }
                    val statusText = fragment.binding?.statusText as TextView?
                    if (statusText != null) {
                        // For example, current 3 and total 10 render as 3/10, with the 3 in the
                        // highlight font color.
                        val text = "<font color='#FFE37D'>${state.current}</font>/${state.total}"
                        statusText.text =
                            if (sdkInt >= Build.VERSION_CODES.N) Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(text, null, null)
                    }
                } else if (state is Finished) {
                    // Finished and Ready both reset the UI; Error only re-enables the button and
                    // leaves the progress views as they were.
                    fragment.resetUi()
                } else if (state is Error) {
                    (fragment.binding?.button as MaterialButton?)?.isEnabled = true
                } else if (state is Ready) {
                    fragment.resetUi()
                }
                Unit
            }
            // HomeFragment2's toolbar shows the title that the screens set (DataViewModel.feedTitle)
            23 -> {
                (receiver as app.databinding.MiriNorBinding).toolbar.setTitle(input as String?)
                Unit
            }
            else -> Unit
        }
    }
}
