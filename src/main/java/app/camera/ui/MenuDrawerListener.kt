/*
 * Runs the action bound to caseIndex when the drawer closes. Case 0 detaches the fragment's drawer
 * listener and asks Apptentive whether its message center can be shown, reporting to a callback.
 * Case 1 detaches the listener, logs entry to the what's-new screen, hides the news badge, stores
 * the badge's key and tells the view model.
 */
package app.camera.ui

import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager
import apptentive.com.android.feedback.Apptentive
import app.databinding.MiriNorBinding
import mobi.cylerix.photoweather.R

/** Runs the selected drawer menu action once the drawer has closed. */
class MenuDrawerListener(
    val owner: Any,
    val binding: Any,
    val caseIndex: Int,
) : DrawerLayout.SimpleDrawerListener() {
    override fun onDrawerClosed(drawerView: View) {
        // Cases 0 and 1 need a HomeFragment2 owner with a MiriNorBinding. Any other index
        // needs a MainFragment with a CallbackRegistry.
        when (caseIndex) {
            0 -> {
                val homeFragment = owner as HomeFragment2
                homeFragment.drawerListener?.let { (binding as MiriNorBinding).homeDrawerLayout.removeDrawerListener(it) }
                Apptentive.canShowMessageCenter(ApptentiveFeedbackCallback<Unit>(homeFragment, 2))
            }

            1 -> {
                val homeFragment = owner as HomeFragment2
                val drawerListener = homeFragment.drawerListener
                val bindingContainer = binding as MiriNorBinding
                drawerListener?.let { bindingContainer.homeDrawerLayout.removeDrawerListener(it) }
                homeFragment.analyticsCenter
                    .tracker("firebase")
                    ?.logEvent(null, "enter_whats_new")
                // The key comes from the tag on the news item's badge view, which is hidden along
                // the way; if the item, its action view or the badge is missing, the key is null.
                val selectedKey =
                    bindingContainer.navView.menu
                        .findItem(R.id.action_news)
                        ?.actionView
                        ?.findViewById<TextView>(R.id.bubble)
                        ?.let { badgeView ->
                            badgeView.visibility = View.GONE
                            badgeView.getTag(R.id.pref_snapshot_key) as? String
                        }
                bindingContainer.toolbar.setNavigationIcon(R.drawable.ic_menu_24dp)
                // SharedPreferences treats a null value as removing lastKeyOnClient, and apply
                // writes asynchronously, so the view model call below does not wait for the disk
                // write.
                PreferenceManager
                    .getDefaultSharedPreferences(drawerView.context)
                    .edit()
                    .putString("lastKeyOnClient", selectedKey)
                    .apply()
                homeFragment.homeViewModel().onWhatsNewOpened()
            }

        }
    }
}
