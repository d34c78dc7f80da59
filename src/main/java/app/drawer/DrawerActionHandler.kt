/*
 * Routes navigation drawer taps on the home screen to their actions. Most items build a drawer
 * listener, register it on the drawer layout, store it on the fragment and close the drawer, so
 * the real work runs in that listener as the drawer closes. The sign-in item, the language item
 * and the social page item act right away instead. Constructor values are untyped and cast where
 * used: target to the fragment, context to the view binding, argument to a Context, and extra and
 * callback to activity result launchers; kind is not read here.
 */
package app.drawer

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.drawerlayout.widget.DrawerLayout
import app.camera.ui.HomeFragment2
import app.camera.ui.InviteDrawerListener
import app.camera.ui.MenuDrawerListener
import app.databinding.MiriNorBinding
import app.events.SocialLoginEvent
import org.greenrobot.eventbus.EventBus
import com.google.android.material.navigation.NavigationView
import menu.DeferredDrawerListener
import menu.SupportDrawerListener
import androidx.appcompat.app.AlertDialog
import app.camera.ui.DialogClickListener
import mobi.cylerix.photoweather.R
import remoteconfig.BillingConfig
import util.StringFormatter

// Shared callback object; each callback casts the captured values to what it needs.
class DrawerActionHandler(
    val target: Any?,
    val context: Any?,
    val argument: Any?,
    val extra: Any?,
    val callback: Any?,
    val kind: Int
) : NavigationView.OnNavigationItemSelectedListener {

    /**
     * Returning true tells NavigationView to show the tapped item as selected, for every item
     * including ones with no branch below.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        handleMenuSelection(item)
        return true
    }

    fun handleMenuSelection(item: MenuItem) {
        val itemId = item.itemId
        // These casts throw ClassCastException if the constructor was given values of other types,
        // so every branch relies on them.
        val binding = this.context as MiriNorBinding
        val fragment = this.target as HomeFragment2
        val drawerLayout = binding.homeDrawerLayout
        val ctx = this.argument as Context

        // Each drawer item attaches its listener to the drawer and keeps it on the fragment before
        // closing the drawer.
        when (itemId) {
            R.id.action_news -> {
                // This item and the pricing item both use MenuDrawerListener and differ only in
                // the int passed (1 here, 0 there).
                drawerLayout.addDrawerListener(MenuDrawerListener(fragment, binding, 1).also { fragment.drawerListener = it })
                drawerLayout.closeDrawers()
            }
            R.id.nav_settings -> {
                // Settings reads its launcher from extra, while the gallery item below reads its
                // launcher from callback.
                drawerLayout.addDrawerListener(DeferredDrawerListener(
                    fragment,
                    this.extra as ActivityResultLauncher<Intent>,
                    ctx,
                    binding,
                    2
                ).also { fragment.drawerListener = it })
                drawerLayout.closeDrawers()
            }
            R.id.nav_pricing -> {
                drawerLayout.addDrawerListener(MenuDrawerListener(fragment, binding, 0).also { fragment.drawerListener = it })
                drawerLayout.closeDrawers()
            }
            R.id.nav_online_gallery -> {
                drawerLayout.addDrawerListener(InviteDrawerListener(fragment, callback as ActivityResultLauncher<Intent>, binding).also { fragment.drawerListener = it })
                drawerLayout.closeDrawers()
            }
            R.id.nav_rate -> {
                // open google play page
                when (BillingConfig.store.ordinal) {
                    // Store ordinals 0 and 1 take the same path; any other store value throws
                    // instead of opening a page.
                    0, 1 -> {
                        // The link is built from the market prefix and the fragment context's
                        // package name and handed to the listener to open once the drawer closes.
                        val playUrl = StringFormatter.format("market://details?id=", fragment.requireContext().packageName)
                        drawerLayout.addDrawerListener(DeferredDrawerListener(fragment, ctx, playUrl, binding, 3).also { fragment.drawerListener = it })
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                drawerLayout.closeDrawers()
            }
            R.id.nav_support -> {
                // Support follows the same store check as rating, throwing for any ordinal other
                // than 0 or 1.
                when (BillingConfig.store.ordinal) {
                    0, 1 -> {
                        drawerLayout.addDrawerListener(SupportDrawerListener(fragment, ctx, binding, 2).also { fragment.drawerListener = it })
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                drawerLayout.closeDrawers()
            }
            // the sign-in / sign-out item (HomeFragment2 sets its title to "Sign out" once signed in)
            R.id.action_premium -> {
                // No drawer listener is stored here, so fragment.drawerListener keeps whatever it
                // held before.
                drawerLayout.closeDrawers()
                EventBus.getDefault().post(SocialLoginEvent())
            }
            R.id.nav_language -> {
                // Order matters: the dialog listener gets the tapped index, so index 0 is English
                // and 1 is Bahasa. This branch leaves the drawer open.
                val languages = arrayOf<CharSequence>(
                    fragment.getString(R.string.language_english),
                    fragment.getString(R.string.language_bahasa)
                )
                val builder = AlertDialog.Builder(ctx)
                val listener = DialogClickListener(fragment, binding, ctx)
                builder.setItems(languages, listener)
                builder.show()
            }
            R.id.nav_facebook -> {
                // open the facebook page, in the app when one is installed, else in the browser
                try {
                    val packageManager = ctx.packageManager
                    // any() stops at the first package found; NameNotFoundException means that
                    // package is not installed.
                    val appInstalled = listOf("com.facebook.katana", "com.facebook.lite").any { packageName ->
                        try {
                            packageManager.getPackageInfo(packageName, 0) != null
                        } catch (ignored: PackageManager.NameNotFoundException) {
                            false
                        }
                    }
                    if (appInstalled) {
                        val fbUri = Uri.parse("fb://page/1234567890")
                        val intent = Intent(Intent.ACTION_VIEW, fbUri)
                        // The page is opened in the app only when some activity resolves the
                        // intent; the return then skips the web fallback.
                        if (intent.resolveActivity(packageManager) != null) {
                            ctx.startActivity(intent)
                            return
                        }
                    }
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }

                // Reached when no listed app is installed, no activity resolves the app link, or
                // startActivity throws ActivityNotFoundException.
                val webUrl = "https://www.facebook.com/examplepage/"
                fragment.openUrl(ctx, webUrl)
            }
        }
    }

}
