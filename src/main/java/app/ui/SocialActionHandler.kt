/*
 * Dispatches a click on a social profile by the action code fixed at construction: codes 0 and 1
 * ask the host for the user's follow list with list types 1 and 2, code 2 opens the badges dialog,
 * and any other code treats the argument as the tapped UserBadge.
 */
package app.ui

import android.os.Bundle
import mirinor.BadgesFragment
import mirinor.MiriNorFragment
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.photoweather.features.social.model.UserBadge

/** Click handler of a social profile: follow lists (0, 1), badge list (2) or a single badge (other) */
class SocialActionHandler(
        val fragment: ActivityHost, val user: SocialUser,
        val action: Int
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (action) {
            0 -> {
                fragment.showFollowList(1, user.id)
                return Unit
            }
            1 -> {
                fragment.showFollowList(2, user.id)
                return Unit
            }
            2 -> {
                // Dialogs are only shown while the host reports being added.
                if (!fragment.isAdded) return Unit
                val args = Bundle()
                args.putParcelable("socialUser", user)
                val dialogFragment = BadgesFragment()
                dialogFragment.arguments = args
                dialogFragment.show(fragment.parentFragmentManager, BadgesFragment::class.java.name)
                return Unit
            }
            else -> {
                // The cast happens before the isAdded check, so a non-UserBadge argument throws
                // even when the host is detached.
                val selectedBadge = p1 as UserBadge
                if (!fragment.isAdded) return Unit
                val repo = fragment.badgesRepository
                val badge = repo.findBadge(selectedBadge.id)
                val weatherShotId = fragment.getString(R.string.com_weathershot_id)
                val photoPillsId = fragment.getString(R.string.com_photopills_id)
                // A badge the repository does not find yields null here, making both flags false
                // and falling through to the badge detail dialog with the tapped id.
                val wsTarget = "WS" == badge?.targetApp
                val ppTarget = "PP" == badge?.targetApp
                // A prompt to open the companion app appears only when its id resource differs
                // from the compared literal; otherwise the detail dialog opens, with false as its
                // third argument.
                if (wsTarget && "com.example.companionapp" != weatherShotId) {
                    fragment.promptOpenApp(R.string.dialog_open_weathershot_message, weatherShotId)
                } else if (ppTarget && "com.example.companionapp" != photoPillsId) {
                    fragment.promptOpenApp(R.string.dialog_open_photopills_message, photoPillsId)
                } else {
                    MiriNorFragment.newInstance(user, selectedBadge.id, false)
                            .show(fragment.parentFragmentManager, MiriNorFragment::class.java.name)
                }
                return Unit
            }
        }
    }
}
