/*
 * Decides, when an engagement finishes, whether to offer an app update. Only callbackType 0 does
 * anything. If no interaction was shown, the remote "latest_app_version" is compared numerically,
 * part by part, with the installed versionName, and a newer remote version brings up a dialog with
 * OK and Cancel.
 */
package app.settings

import apptentive.com.android.feedback.EngagementCallback
import apptentive.com.android.feedback.EngagementResult
import callbacks.DialogClickListener
import remoteconfig.RemoteConfigHelper as RemoteConfigImpl
import androidx.appcompat.app.AlertDialog.Builder as DialogBuilder
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity

/**
 * Bildirim ve etkileşim başarı sonuçlarını dinleyen dispatcher sınıfı.
 */
class EngagementDispatcher(
    val host: Any,
    val callbackType: Int // 0 -> MainActivity, 1 -> ApptentiveNotificationActivity, otherwise ImageInfoDialogFragment
) : EngagementCallback {
    /**
     * Type 0 needs host to be a MainActivity whose appStateManager is a RemoteConfigHelper,
     * because otherwise the casts throw.
     */
    override fun onComplete(result: EngagementResult) {
        when (callbackType) {
            0 -> {
                // The update check runs only when the engagement did not show an interaction.
                if (result !is EngagementResult.InteractionShown) {
                    val activity = host as MainActivity
                    val latestVersion = (activity.appStateManager as RemoteConfigImpl).getString("latest_app_version").trim()
                    var updateAvailable = false
                    try {
                        val currentVersion = activity.packageManager
                            .getPackageInfo(activity.packageName, 0).versionName?.trim()
                        // A null or blank installed version skips the comparison, so no update is
                        // offered.
                        if (!currentVersion.isNullOrBlank()) {
                            val latestParts = latestVersion.split('.')
                            val currentParts = currentVersion.split('.')
                            var index = 0
                            // Compare the versions part by part; a longer latest version with an equal prefix is newer
                            while (index < currentParts.size && index < latestParts.size) {
                                try {
                                    // A part that is not an integer, such as "3-beta", makes toInt
                                    // throw and ends the loop with no update, since no earlier
                                    // step has set the flag.
                                    val latestPart = latestParts[index].toInt()
                                    val currentPart = currentParts[index].toInt()
                                    // For example, latest "2.1" against current "2.0.5" is equal
                                    // at index 0, then 1 > 0 gives an update.
                                    if (latestPart > currentPart) {
                                        updateAvailable = true
                                        break
                                    }
                                    // For example, latest "1.9" against current "2.0" stops here
                                    // at index 0 with no update.
                                    if (latestPart < currentPart) break
                                    // For example, latest "1.2.3" against current "1.2" reaches
                                    // index 1 equal and sets the flag. Latest "1.2" against
                                    // current "1.2.3" leaves the loop with no update.
                                    if (index == currentParts.size - 1 && latestParts.size > currentParts.size) {
                                        updateAvailable = true
                                    }
                                    index++
                                } catch (e: Exception) {
                                    break
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Without a readable installed version no update is offered
                    }
                    if (updateAvailable) {
                        // The message shows the trimmed remote version string.
                        val message = activity.getString(R.string.update_available_message, latestVersion)
                        val builder = DialogBuilder(activity)
                        builder.setMessage(message)
                        // OK hands the activity to DialogClickListener with 1, and Cancel has no
                        // listener, so it only closes the dialog.
                        builder.setPositiveButton(android.R.string.ok, DialogClickListener(activity, 1))
                            .setNegativeButton(android.R.string.cancel, null).show()
                    }
                }
            }

        }
    }
}
