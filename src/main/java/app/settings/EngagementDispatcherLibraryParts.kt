/*
 * Handles a finished engagement by kind. Kind 1 passes the result to the Apptentive notification
 * activity that hosts it, and every other kind may offer a premium dialog from an image info
 * fragment. The offer needs a non-premium user, a result that is not InteractionShown, an attached
 * fragment whose state is not saved, and a random roll under a remote-config percentage.
 */
package app.settings

// Moved aside from EngagementDispatcher.kt: the branches of this merged callback that wait for other screens' classes (photo details, premium dialogs) or hold Apptentive internals. This file stays out of the build
// (build/left-out.txt).

import apptentive.com.android.feedback.notifications.ApptentiveNotificationActivity
import config.RemoteConfigImpl
import app.ui.ImageInfoDialogFragment
import dialog.DialogBuilder
import app.camera.ui.ActionDialogFragment
import app.camera.ui.ErrorDialogFragment
import util.random.RandomSource

//     when (kind) {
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
                            // nextInt(100) gives 0 to 99, so a chance of 30 shows the dialog on 30
                            // of 100 rolls. A chance of 0 or less never shows it, and 100 or more
                            // always does.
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
//     }
