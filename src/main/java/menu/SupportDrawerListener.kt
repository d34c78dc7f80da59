/*
 * Sends the user to a mail app once the home drawer has finished closing, reading the address from
 * the Firebase app named "social".
 */
package menu

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.drawerlayout.widget.DrawerLayout
import app.camera.ui.HomeFragment2
import app.databinding.MiriNorBinding
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import mobi.cylerix.photoweather.R

/** The home drawer's support item (kind 2): once the drawer has closed, writes an e-mail to the support address of the social remote config. */
class SupportDrawerListener(
    val fragment: HomeFragment2,
    val context: Context,
    val binding: MiriNorBinding,
    val kind: Int,
) : DrawerLayout.SimpleDrawerListener() {

    override fun onDrawerClosed(drawerView: View) {
        // Detaches the fragment's stored drawer listener before acting, so later closes don't
        // repeat the action when that listener is this one.
        fragment.drawerListener?.let { binding.homeDrawerLayout.removeDrawerListener(it) }
        val address = FirebaseRemoteConfig.getInstance(FirebaseApp.getInstance("social")).getString("support_email")
        try {
            fragment.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address")))
        } catch (exception: ActivityNotFoundException) {
            // With no app to handle mailto links, a toast on the application context reports it
            // instead of the app crashing.
            Toast.makeText(context.applicationContext, R.string.alert_no_app_for_intent, Toast.LENGTH_LONG).show()
        }
    }
}
