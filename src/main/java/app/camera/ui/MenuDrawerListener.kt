package app.camera.ui

import analytics.api.AnalyticsRegistry
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager
import apptentive.com.android.feedback.Apptentive
import base.BaseActivity
import drawer.CallbackRegistry
import home.BadgeDetailBinding
import app.ui.DeviceInfoReporter
import app.ui.MainFragment
import mobi.cylerix.photoweather.R

/** Runs the selected drawer menu action once the drawer has closed. */
class MenuDrawerListener(
    val owner: BaseActivity,
    val binding: Any,
    val caseIndex: Int,
) : DrawerLayout.SimpleDrawerListener() {
    override fun onDrawerClosed(drawerView: View) {
        // Cases 0 and 1 need a HomeFragment2 owner with a BadgeDetailBinding. Any other index
        // needs a MainFragment with a CallbackRegistry.
        when (caseIndex) {
            0 -> {
                val baseActivity = owner as HomeFragment2
                baseActivity.drawerListener?.let { (binding as BadgeDetailBinding).drawerLayout.s(it) }
                // The answer from canShowMessageCenter goes to the callback, not back here.
                Apptentive.canShowMessageCenter(ApptentiveFeedbackCallback(baseActivity, 2))
            }

            1 -> {
                val baseActivity = owner as HomeFragment2
                val drawerListener = baseActivity.drawerListener
                val bindingContainer = binding as BadgeDetailBinding
                drawerListener?.let { bindingContainer.drawerLayout.s(it) }
                (baseActivity.analyticsProvider() as AnalyticsRegistry)
                    .getAnalytics("firebase")
                    ?.accept(null, "enter_whats_new")
                // Hides the badge and reads its key tag. The key is null if the item, action view
                // or badge is missing, or the tag is not a String.
                val selectedKey =
                    bindingContainer.navigationView.menu
                        .findItem(R.id.action_whats_new)
                        ?.actionView
                        ?.findViewById<TextView>(R.id.deleteAllPlusContainerBadge)
                        ?.let { badgeView ->
                            badgeView.visibility = View.GONE
                            badgeView.getTag(R.id.keyOnClient) as? String
                        }
                bindingContainer.toolbar.setNavigationIcon(R.drawable.ic_menu_grid)
                // SharedPreferences treats putString with null as removing the key. apply writes
                // asynchronously.
                PreferenceManager
                    .getDefaultSharedPreferences(drawerView.context)
                    .edit()
                    .putString("lastKeyOnClient", selectedKey)
                    .apply()
                // The view model is told only after the badge is hidden and the key stored.
                baseActivity.homeViewModel().onWhatsNewOpened()
            }

            else -> {
                val baseActivity = owner as MainFragment
                baseActivity.drawerListener?.let { (binding as CallbackRegistry).drawerLayout.s(it) }
                Apptentive.canShowMessageCenter(DeviceInfoReporter(baseActivity))
            }
        }
    }
}
