/*
 * Once the drawer finishes closing, detaches the fragment's current drawer listener and starts an
 * app-invite flow built from the invitation title and message strings; the result goes to the
 * supplied launcher's callback.
 */
package app.camera.ui

import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.gms.appinvite.AppInviteInvitation
import app.databinding.MiriNorBinding
import mobi.cylerix.photoweather.R

/** Launches the app invitation flow once the drawer has closed. */
class InviteDrawerListener(
    val fragment: HomeFragment2,
    val inviteLauncher: ActivityResultLauncher<Intent>,
    val binding: MiriNorBinding,
) : DrawerLayout.SimpleDrawerListener() {

    override fun onDrawerClosed(drawerView: View) {
        // Removing the listener first keeps later drawer closes from launching the invitation
        // again.
        fragment.drawerListener?.let { binding.homeDrawerLayout.removeDrawerListener(it) }

        val builder = AppInviteInvitation.IntentBuilder(fragment.getString(R.string.invitation_title))
        builder.setMessage(fragment.getString(R.string.invitation_message))
        val invitationIntent = builder.build()
        inviteLauncher.launch(invitationIntent)
    }
}
