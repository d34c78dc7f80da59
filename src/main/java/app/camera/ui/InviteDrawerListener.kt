package app.camera.ui

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.gms.appinvite.AppInviteInvitation
import home.BadgeDetailBinding
import app.activity.result.ActivityLauncher
import mobi.cylerix.photoweather.R

/** Launches the app invitation flow once the drawer has closed. */
class InviteDrawerListener(
    val fragment: HomeFragment2,
    val inviteLauncher: ActivityLauncher,
    val binding: BadgeDetailBinding,
) : DrawerLayout.SimpleDrawerListener() {

    override fun onDrawerClosed(drawerView: View) {
        fragment.drawerListener?.let { binding.drawerLayout.s(it) }

        // The title and message both come from string resources.
        val builder = AppInviteInvitation.IntentBuilder(fragment.getString(R.string.invitation_title))
        builder.b(fragment.getString(R.string.invitation_message))
        val invitationIntent = builder.build()
        // The intent goes through inviteLauncher, so its result returns to whoever registered that
        // launcher.
        inviteLauncher.launch(invitationIntent)
    }
}
