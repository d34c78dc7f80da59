/*
 * Routes several unrelated UI callbacks through one object that is a preference change listener, a
 * preference click listener, a view visitor, a toolbar menu listener and a Firestore transaction
 * function. Callers build it with an id and two untyped params, and the methods cast those params
 * to the types their case needs, so a wrong pairing fails with a ClassCastException at the cast.
 * visitView and onMenuItemClick branch on id: 25 for the visitor, 16 and 26 for menus. The
 * preference and transaction methods ignore id and use the params directly. No state is kept
 * between calls beyond the three constructor values; results leave through the passed Bundle,
 * SharedPreferences, Firestore transaction, EventBus, dialogs and fragment transactions.
 */
package app.callbacks

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.app.AlertDialog
import android.view.MenuItem
import android.text.TextUtils
import androidx.fragment.app.Fragment
import app.activitylist.ActivityListFragment
import app.camera.ui.HomeFragment2
import app.databinding.MiriNorBinding
import app.media.store.PermissionUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import mobi.cylerix.photoweather.R
import pub.devrel.easypermissions.AppSettingsDialog
import android.view.View
import android.widget.Toast
import events.CaptureMode
import events.ModeEvent
import events.OverlaySelectedEvent
import mobi.cylerix.photoweather.overlays.data.SkinFirebaseData
import org.greenrobot.eventbus.EventBus
import app.data.Analytics
import app.ui.EditProfileDialog
import com.google.firebase.firestore.Transaction
import androidx.appcompat.widget.Toolbar
import app.callbacks2.ActionDialogClickListener
import app.social.feed.EditPostDialogFragment
import app.social.feed.PostDetailFragment
import app.social.feed.ReportPostDialogFragment
import android.widget.TextView
import androidx.preference.Preference
import app.settings.SettingsFragment
import mobi.cylerix.commonandroid.tools.ViewTools
import mobi.cylerix.photoweather.presentation.ui.customviews.components.emoji.EmojiWeather
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.ControllerTextView
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.UserTextView
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.City
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.Street
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.Temperature
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.WeatherIcon

/**
 * Shared callback object; [id] selects which behaviour each callback method runs,
 * [param1] and [param2] carry the values that behaviour works on.
 */
class CallbackHandler(
    val id: Int,
    val param1: Any?,
    val param2: Any?
) : Preference.OnPreferenceClickListener,
    Preference.OnPreferenceChangeListener,
    ViewTools.ViewVisitor,
    Toolbar.OnMenuItemClickListener,
    Transaction.Function<Transaction> {

    /**
     * Kind 7 renames a username inside one transaction: the document of the profile's current display name is
     * deleted and one for the new name (param2) is written with the user id.
     */
    override fun apply(transaction: Transaction): Transaction {
        // param1 must be the EditProfileDialog whose user is being renamed; displayName!! throws
        // before any write is staged if the current name is null.
        val fragment = param1 as EditProfileDialog
        // Both writes are only staged here; Firestore applies the delete and the new document
        // together when the transaction commits, so either both land or neither does.
        transaction.delete(Analytics.usernames().document(fragment.user.displayName!!))
        transaction.set(Analytics.usernames().document(param2 as String), mapOf(Pair("id", fragment.user.id)))
        return transaction
    }

    /**
     * Stores the new value in the SharedPreferences from param1 under the key from param2.
     * newValue must be a Boolean, so this suits only two-state preferences. apply() saves
     * asynchronously, and returning true lets the preference accept the change as well.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val editor = (param1 as SharedPreferences).edit()
        val isEnabled = newValue as Boolean
        editor.putBoolean(param2 as String, isEnabled).apply()
        return true
    }

    /**
     * Opens the link string in param2 with an ACTION_VIEW intent from the settings fragment's
     * context. When the fragment is detached and context is null nothing opens, yet the click is
     * still reported as handled.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        val context = (param1 as SettingsFragment).context
        if (context != null) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(param2 as String)))
        }
        return true
    }

    override fun visitView(view: View) {
        // Only id 25 does anything: it fills the Bundle in param1 with a presence flag and a value
        // per visited component. Keys are never removed, and several component types write the
        // same keys, so the last visited one wins. For example, a Street writes "location", and a
        // later ControllerTextView with showsLocation replaces it with baseLocation.
        when (id) {
            25 -> {
                val isTemperature = view is Temperature
                val bundle = param1 as Bundle
                if (isTemperature) {
                    bundle.putBoolean("hasTemperature", true)
                    bundle.putInt("temperature", view.baseValue)
                }
                if (view is WeatherIcon) {
                    bundle.putBoolean("hasWeather", true)
                    bundle.putString("weather", view.wuKey)
                    bundle.putString("iconSet", view.weatherIconSet)
                }
                if (view is Street) {
                    bundle.putBoolean("hasLocation", true)
                    bundle.putString("location", view.text.toString())
                }
                if (view is City) {
                    // param2 must list component class names; Street::class.java.name is the fully
                    // qualified name, so the list has to hold full names for the check to match.
                    val name = Street::class.java.name
                    // A street already supplies the location, so the city is used only without one.
                    if (!(param2 as ArrayList<*>).contains(name)) {
                        bundle.putBoolean("hasLocation", true)
                        bundle.putString("location", view.baseValue)
                    }
                }
                if (view is UserTextView) {
                    bundle.putBoolean("hasText", true)
                    bundle.putString("text", view.text.toString())
                }
                if (view is EmojiWeather) {
                    bundle.putBoolean("emoji_component", true)
                    bundle.putString("emoji_text", view.text.toString())
                }
                // A ControllerTextView can supply both location and temperature, each written only
                // when its show flag is on.
                if (view is ControllerTextView) {
                    if (view.showsLocation) {
                        bundle.putBoolean("hasLocation", true)
                        bundle.putString("location", view.baseLocation)
                    }
                    if (view.showsTemperature) {
                        bundle.putBoolean("hasTemperature", true)
                        bundle.putInt("temperature", view.baseTemperature)
                    }
                }
            }

        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Any id other than 16 or 26 falls through to return false, leaving the click to other
        // handlers.
        when (id) {
            16 -> {
                val itemId = item.itemId
                val fragment = param1 as PostDetailFragment
                // The post detail's toolbar. Its share, details, info, user and removal items wait in
                // CallbackHandlerLibraryParts.kt for their dialogs.
                when (itemId) {
                    // parentFragmentManager throws when the fragment is not attached, hence the
                    // isAdded guard. The edit dialog gets the post and two constant arguments, and
                    // is tagged with its class name.
                    R.id.action_manager -> if (fragment.isAdded) {
                        val parentFragmentManager = fragment.parentFragmentManager
                        val post = fragment.post
                        EditPostDialogFragment.newInstance(123, post, -1)
                            .show(parentFragmentManager, EditPostDialogFragment::class.java.name)
                    }

                    // Asks the user to confirm deleting the post. OK hands the fragment and code
                    // 10 to ActionDialogClickListener, and Cancel just closes the dialog.
                    // requireContext throws if the fragment is detached.
                    R.id.premium -> {
                        val context = fragment.requireContext()
                        AlertDialog.Builder(context).setTitle(R.string.social_post_delete_title).setMessage(R.string.social_post_delete_message)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.ok, ActionDialogClickListener(fragment, 10))
                            .setNegativeButton(android.R.string.cancel, null).show()
                    }

                    // The report dialog receives request code 231 and the post through its
                    // arguments bundle instead of a factory method.
                    R.id.action_flag -> if (fragment.isAdded) {
                        val parentFragmentManager = fragment.parentFragmentManager
                        val post = fragment.post
                        val bundle = Bundle()
                        bundle.putInt("request_code", 231)
                        bundle.putParcelable("post", post)
                        val dialog = ReportPostDialogFragment()
                        dialog.arguments = bundle
                        dialog.show(parentFragmentManager, ReportPostDialogFragment::class.java.name)
                    }

                    R.id.action_use_skin -> {
                        // With no skin, only a long toast is shown.
                        val skin = param2 as SkinFirebaseData?
                        if (skin != null) {
                            val bus = EventBus.getDefault()
                            // The camera page takes the skin (its set and id) as it starts, as from the feed's menu.
                            bus.postSticky(OverlaySelectedEvent(skin.content, skin.id))
                            // ModeEvent is posted non-sticky, so only subscribers already
                            // registered receive it; the post detail is then dismissed.
                            bus.post(ModeEvent(CaptureMode.CAMERA, true))
                            fragment.dismiss()
                        } else {
                            val context = fragment.context
                            if (context != null) {
                                Toast.makeText(context, R.string.overlay_not_available, Toast.LENGTH_LONG).show()
                            }
                        }
                    }

                    else -> {
                    }
                }
                // For id 16 every item, matched or not, is reported as consumed.
                return true
            }

            // HomeFragment2's toolbar (param2 its binding): the profile's two items. Bookmarks opens the activity
            // list; the other item (titled Sign out) imports the photo folder into the journal, after the storage
            // permission (1252, which HomeFragment2's grant handler answers).
            26 -> {
                val itemId = item.itemId
                val fragment = param1 as HomeFragment2
                // handled starts true and is cleared only for an item that is neither bookmarks
                // nor sign out, so those two report true even when a permission prompt appears
                // instead of the import.
                var handled = true
                if (itemId != R.id.action_bookmarks) {
                    if (itemId != R.id.action_social_sign_out) {
                        handled = false
                    } else if (PermissionUtils.hasReadExternalStoragePermission()) {
                        // The import is launched in GlobalScope and not awaited, so the click
                        // handler returns at once.
                        GlobalScope.launch { fragment.syncJournalMedia() }
                    } else if (PermissionUtils.isPermissionPermanentlyDenied(fragment)) {
                        val context = fragment.context!!
                        val title = context.getString(2131952537)
                        val message = context.getString(R.string.social_picture_permission_rationale)
                        val negative = context.getString(android.R.string.cancel)
                        val positive = context.getString(2131952620)
                        // Each text falls back to another string when its resource resolves to
                        // empty; the cancel label falls back to the same system string it was read
                        // from.
                        val messageText = if (TextUtils.isEmpty(message)) context.getString(2131952585) else message
                        val titleText = if (TextUtils.isEmpty(title)) context.getString(2131952771) else title
                        val positiveText =
                            if (TextUtils.isEmpty(positive)) context.getString(android.R.string.ok) else positive
                        val negativeText =
                            if (TextUtils.isEmpty(negative)) context.getString(android.R.string.cancel) else negative
                        // The settings dialog uses the same request code, 1252, as the direct
                        // request below, so both paths report to one handler.
                        AppSettingsDialog.Builder(fragment).setRationale(messageText).setTitle(titleText)
                            .setPositiveButton(positiveText).setNegativeButton(negativeText).setRequestCode(1252).build().show()
                    } else {
                        // Otherwise the permission is requested directly, with the rationale text
                        // passed along.
                        val message = fragment.getString(R.string.social_picture_permission_rationale)
                        PermissionUtils.requestReadStoragePermissionFor(fragment.requireActivity(), message, 1252)
                    }
                } else {
                    // The click is logged only when a tracker named "firebase" exists.
                    val tracker = fragment.analyticsCenter.tracker("firebase")
                    if (tracker != null) {
                        tracker.logEvent(null, "social_bottom_nav_activity_click")
                    }
                    // All four profile items are hidden before the activity list is shown; each
                    // lookup quietly skips a missing menu or item.
                    val toolbar = (param2 as MiriNorBinding).toolbar
                    val menu = toolbar.menu
                    if (menu != null) {
                        val menuItem = menu.findItem(R.id.action_bookmarks)
                        if (menuItem != null) {
                            menuItem.isVisible = false
                        }
                    }
                    val menu1 = toolbar.menu
                    if (menu1 != null) {
                        val menuItem = menu1.findItem(R.id.action_social_sign_out)
                        if (menuItem != null) {
                            menuItem.isVisible = false
                        }
                    }
                    val menu2 = toolbar.menu
                    if (menu2 != null) {
                        val menuItem = menu2.findItem(R.id.action_visit_profile)
                        if (menuItem != null) {
                            menuItem.isVisible = false
                        }
                    }
                    val menu3 = toolbar.menu
                    if (menu3 != null) {
                        val menuItem = menu3.findItem(R.id.action_unhide_user)
                        if (menuItem != null) {
                            menuItem.isVisible = false
                        }
                    }
                    // commit() after the state is saved throws IllegalStateException, which the
                    // isStateSaved check avoids; in that case the click is still reported as
                    // handled but nothing opens. commit() schedules the replace in the home
                    // fragment's own container rather than running it at once.
                    val fragmentManager = fragment.childFragmentManager
                    // The fragment transaction is built only when the state is not saved.
                    if (!fragmentManager.isStateSaved) {
                        val transaction = fragmentManager.beginTransaction()
                        val listFragment: Fragment = ActivityListFragment()
                        val bundle = Bundle()
                        bundle.putBoolean("administrative", false)
                        listFragment.arguments = bundle
                        transaction.replace(R.id.container, listFragment, ActivityListFragment::class.java.name)
                        transaction.commit()
                    }
                }
                return handled
            }
        }
        return false
    }
}
