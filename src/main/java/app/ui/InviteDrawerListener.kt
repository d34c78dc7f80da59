/*
 * Waits for the drawer to finish closing, then detaches the fragment's stored drawer listener and
 * launches an app invite intent built from the fragment's title and message strings.
 */
package app.ui

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import app.activity.result.ActivityLauncher
import app.binding.CallbackRegistry
import com.google.android.gms.appinvite.AppInviteInvitation
import mobi.cylerix.photoweather.R

class InviteDrawerListener(
    val fragment: MainFragment,
    val inviteLauncher: ActivityLauncher,
    val drawerBinding: CallbackRegistry,
) : DrawerLayout.SimpleDrawerListener() {

    override fun onDrawerClosed(drawerView: View) {
        // When drawerListener is null nothing is removed, but the invite still launches.
        fragment.drawerListener?.let {
            (drawerBinding.drawerLayout as DrawerLayout).removeDrawerListener(it)
        }
        inviteLauncher.launch(
            AppInviteInvitation.IntentBuilder(fragment.getString(R.string.dialog_invite_title))
                .setMessage(fragment.getString(R.string.dialog_invite_message))
                .build()
        )
    }
}
