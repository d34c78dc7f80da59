package app.settings

import apptentive.com.android.feedback.EngagementCallback
import apptentive.com.android.feedback.EngagementResult
import apptentive.com.android.feedback.notifications.ApptentiveNotificationActivity
import callbacks.DialogClickListener
import config.RemoteConfigImpl
import app.ui.ImageInfoDialogFragment
import dialog.DialogBuilder
import app.camera.ui.ActionDialogFragment
import app.camera.ui.ErrorDialogFragment
import util.random.RandomSource

/**
 * Bildirim ve etkileşim başarı sonuçlarını dinleyen dispatcher sınıfı.
 */
class EngagementDispatcher(
    val host: Any,
    val callbackType: Int // 0 -> MainActivity, 1 -> ApptentiveNotificationActivity, otherwise ImageInfoDialogFragment
) : EngagementCallback {
    override fun onComplete(result: EngagementResult) {
        when (callbackType) {
            0 -> {
                if (result !is EngagementResult.InteractionShown) {
                    val activity = host as MainActivity
                    val latestVersion = (activity.remoteConfig as RemoteConfigImpl).getString("latest_app_version").trim()
                    var updateAvailable = false
                    try {
                        val currentVersion = activity.packageManager
                            .getPackageInfo(activity.packageName, 0).versionName?.trim()
                        if (!currentVersion.isNullOrBlank()) {
                            val latestParts = latestVersion.split(*charArrayOf())
                            val currentParts = currentVersion.split(*charArrayOf())
                            var index = 0
                            // Compare the versions part by part; a longer latest version with an equal prefix is newer
                            while (index < currentParts.size && index < latestParts.size) {
                                try {
                                    val latestPart = latestParts[index].toInt()
                                    val currentPart = currentParts[index].toInt()
                                    if (latestPart > currentPart) {
                                        updateAvailable = true
                                        break
                                    }
                                    if (latestPart < currentPart) break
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
                        val message = activity.getString(R.string.update_available_message, latestVersion)
                        val builder = DialogBuilder(activity)
                        builder.params.message = message
                        builder.setPositiveButton(android.R.string.ok, DialogClickListener(activity, 1))
                            .setNegativeButton(android.R.string.cancel, null).show()
                    }
                }
            }

            1 -> {
                ApptentiveNotificationActivity.k(host as ApptentiveNotificationActivity, result)
            }

            else -> {
                if (result !is EngagementResult.InteractionShown) {
                    val fragment = host as ImageInfoDialogFragment
                    if (!fragment.billingRepository.isPremium()) {
                        val chance = (fragment.remoteConfig as RemoteConfigImpl)
                            .getLong("premium_dialog_after_share_chance_percentage")
                        if (fragment.isAdded && !fragment.isStateSaved) {
                            if (RandomSource.defaultRandom.nextInt(100) < chance) {
                                if (fragment.billingRepository.useAlternativeDialog) {
                                    ActionDialogFragment.newInstance(0)
                                        .show(fragment.parentFragmentManager, ActionDialogFragment::class.java.name)
                                } else {
                                    ErrorDialogFragment.newInstance(0, false)
                                        .show(fragment.parentFragmentManager, ErrorDialogFragment::class.java.name)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
