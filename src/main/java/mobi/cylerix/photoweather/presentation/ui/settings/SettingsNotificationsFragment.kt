/*
 * Builds the notification settings screen from an XML preference resource and wires change
 * listeners onto its switches. Two master switches, general and social, gate groups of child
 * switches. Switching a master on first checks whether notifications can be posted; on API 33 and
 * later without POST_NOTIFICATIONS it requests the permission and rejects the change, otherwise it
 * passes the new state to u and D on each child. The scenario and memory switches record their
 * state through NotificationSettingsTracker and may request the permission, but they always accept
 * the change. The listeners are static companion functions that receive the fragment as a
 * parameter so they can reach its helpers.
 */
package mobi.cylerix.photoweather.presentation.ui.settings

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import mobi.cylerix.weathershotapp.R
import unnamed.BackPressedCallback
import unnamed.NotificationSettingsTracker
import unnamed.PermissionHelper
import unnamed.PreferenceFragmentBase
import unnamed.UserManagerRepository

class SettingsNotificationsFragment : PreferenceFragmentBase() {

    lateinit var userManagerRepository: UserManagerRepository
    /**
     * Starts false and is only ever set to true in this class, by the listener shared by the
     * social child switches; nothing here resets it.
     */
    var changeOccurred = false

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The XML must be loaded before any findPreference call; a key missing from it yields
        // null, and every later ?. call on that switch is skipped.
        addPreferencesFromResource(R.xml.preferences_notifications)

        // General: scenario and memory notifications
        val preferenceGeneralDispatchScenario : SwitchPreferenceCompat? =
                findPreference("key_notifications_general_scenario")
        val preferenceGeneralDispatchMemory : SwitchPreferenceCompat? =
                findPreference("key_notifications_general_memory")
        // Each lambda forwards to a static companion function and passes this, so the helper can
        // call canDispatchNotifications and request permissions on this fragment.
        preferenceGeneralDispatchScenario?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference, newValue ->
                    onScenarioPreferenceChanged(this, preference, newValue) }
        preferenceGeneralDispatchMemory?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference, newValue ->
                    onMemoryPreferenceChanged(this, preference, newValue) }

        // General:
        val preferenceGeneral : SwitchPreferenceCompat? =
                findPreference("key_notifications_general")
        preferenceGeneral?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference, newValue ->
                    onGeneralPreferenceChanged(this, preferenceGeneralDispatchScenario,
                            preferenceGeneralDispatchMemory, preference, newValue) }

        // Social:
        val preferenceSocialFollow : SwitchPreferenceCompat? =
                findPreference("key_notifications_social_follow")
        val preferenceSocialComment : SwitchPreferenceCompat? =
                findPreference("key_notifications_social_comment")
        val preferenceSocialCommentReply : SwitchPreferenceCompat? =
                findPreference("key_notifications_social_comment_reply")
        val preferenceSocialLike : SwitchPreferenceCompat? =
                findPreference("key_notifications_social_like")
        val preferenceSocialPost : SwitchPreferenceCompat? =
                findPreference("key_notifications_social_post")
        val preferenceSocialNearby : SwitchPreferenceCompat? =
                findPreference("key_notifications_social_nearby")
        // The nearby switch gets no listener and is not among the children the social master
        // switch updates.
        preferenceSocialNearby?.A()
        val preferenceSocialBadge : SwitchPreferenceCompat? =
                findPreference("key_notifications_social_badge")
        findPreference<SwitchPreferenceCompat>("key_notifications_social")?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference, newValue ->
                    val isEnabled : Boolean = newValue == "true" || newValue is Boolean && newValue
                    if (isEnabled) {
                        // Only switching on is gated. Returning false rejects the change, so the
                        // master stays off and its children are untouched. The literal request
                        // code 66843 has the same value as RQ_PERMISSION_NOTIFICATIONS.
                        if (!canDispatchNotifications(preference.b)) {
                            PermissionHelper.requestPermissions(this, getString(R.string.permission_rationale_notifications),66843,"android.permission.POST_NOTIFICATIONS")
                            return@OnPreferenceChangeListener false
                        }
                    }
                    // Reached only when the change is accepted, so the children get the same state
                    // the master is about to take.
                    preferenceSocialFollow?.u(isEnabled)
                    preferenceSocialFollow?.D(isEnabled)
                    preferenceSocialComment?.u(isEnabled)
                    preferenceSocialComment?.D(isEnabled)
                    preferenceSocialCommentReply?.u(isEnabled)
                    preferenceSocialCommentReply?.D(isEnabled)
                    preferenceSocialLike?.u(isEnabled)
                    preferenceSocialLike?.D(isEnabled)
                    preferenceSocialPost?.u(isEnabled)
                    preferenceSocialPost?.D(isEnabled)
                    preferenceSocialBadge?.u(isEnabled)
                    preferenceSocialBadge?.D(isEnabled)
                    true
                }
        // One listener instance is shared by the six social children, the badge switch included.
        val preferenceSocialListener = Preference.OnPreferenceChangeListener { preference, newValue ->
            onAnyPreferenceChanged(this, preference, newValue) }
        preferenceSocialFollow?.onPreferenceChangeListener = preferenceSocialListener
        preferenceSocialComment?.onPreferenceChangeListener = preferenceSocialListener
        preferenceSocialCommentReply?.onPreferenceChangeListener = preferenceSocialListener
        preferenceSocialLike?.onPreferenceChangeListener = preferenceSocialListener
        preferenceSocialPost?.onPreferenceChangeListener = preferenceSocialListener
        preferenceSocialBadge?.onPreferenceChangeListener = preferenceSocialListener
    }

    /**
     * Inflates the layout for this Fragment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Tying the callback to viewLifecycleOwner removes it when the view is destroyed, so views
        // recreated later do not stack duplicate callbacks.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BackPressedCallback(this, 5))
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun canDispatchNotifications(context: Context): Boolean {
        // Below API 33 (TIRAMISU) posting needs no runtime permission, so the check passes; from
        // 33 on, the result depends on the POST_NOTIFICATIONS check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || PermissionHelper.hasPermissions(context, "android.permission.POST_NOTIFICATIONS")
    }

    companion object {
        /**
         * Request code for POST_NOTIFICATIONS requests; every request in this class uses this
         * value, either by name or as the same literal.
         */
        const val RQ_PERMISSION_NOTIFICATIONS = 66843

        @JvmStatic
        private fun onScenarioPreferenceChanged(
                fragment: SettingsNotificationsFragment,
                preference: Preference, newValue: Any?): Boolean {
            val context = preference.b
            val tracker = NotificationSettingsTracker(context)
            // Runs on every change before enable or disable; the memory handler has no matching
            // reset step.
            tracker.resetScenario()

            // The tracker is updated before the permission check, and the handler returns true
            // either way, so the switch stays on even while the permission is missing, unlike the
            // master switches.
            if (newValue == "true" || newValue is Boolean && newValue) {
                tracker.enableScenario()
                if (!fragment.canDispatchNotifications(context)) {
                    PermissionHelper.requestPermissions(fragment, fragment.getString(R.string.permission_rationale_notifications),RQ_PERMISSION_NOTIFICATIONS,"android.permission.POST_NOTIFICATIONS")
                }
            } else {
                tracker.disableScenario()
            }

            return true
        }

        @JvmStatic
        private fun onMemoryPreferenceChanged(
                fragment: SettingsNotificationsFragment,
                preference: Preference, newValue: Any?): Boolean {
            val context = preference.b
            val tracker = NotificationSettingsTracker(context)

            if (newValue == "true" || newValue is Boolean && newValue) {
                tracker.enableMemory()
                if (!fragment.canDispatchNotifications(context)) {
                    PermissionHelper.requestPermissions(fragment, fragment.getString(R.string.permission_rationale_notifications),RQ_PERMISSION_NOTIFICATIONS,"android.permission.POST_NOTIFICATIONS")
                }
            } else {
                tracker.disableMemory()
            }

            return true
        }

        @JvmStatic
        private fun onAnyPreferenceChanged(
                fragment: SettingsNotificationsFragment,
                preference: Preference, newValue: Any?
        ): Boolean {
            // Both the preference and the new value are ignored: any change is accepted and only
            // flagged.
            fragment.changeOccurred = true
            return true
        }

        @JvmStatic
        private fun onGeneralPreferenceChanged(
                fragment: SettingsNotificationsFragment,
                scenario: SwitchPreferenceCompat?,
                memory: SwitchPreferenceCompat?,
                preference: Preference, newValue: Any?
        ): Boolean {
            // For example, true or "true" turns the group on after the permission check, while
            // false or "false" turns it off with no check at all.
            val isEnabled =newValue == "true" || newValue is Boolean && newValue
            if (isEnabled) {
                val context = preference.b
                if (!fragment.canDispatchNotifications(context)) {
                    PermissionHelper.requestPermissions(fragment, fragment.getString(R.string.permission_rationale_notifications),RQ_PERMISSION_NOTIFICATIONS,"android.permission.POST_NOTIFICATIONS")
                    return false
                }
            }

            // Done only after the permission gate has passed, so a rejected change leaves both
            // children as they were.
            scenario?.u(isEnabled)
            scenario?.D(isEnabled)
            memory?.u(isEnabled)
            memory?.D(isEnabled)

            return true
        }
    }
}
