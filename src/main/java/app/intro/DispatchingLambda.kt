package app.intro

import app.camera.ui.MainFragment
import app.data.Analytics as UserStore
import app.photo.filters.SettingsStore
import app.settings.AppHost
import events.DataRefreshedEvent
import mobi.cylerix.photoweather.features.social.model.SocialUser
import org.greenrobot.eventbus.EventBus

// Runs one of several callbacks, chosen by id, against the given receiver.
class DispatchingLambda(@JvmField val receiver: Any?, @JvmField val id: Int) : (Any?) -> Any? {

    /**
     * Each id fixes both the receiver type and the input type it casts to; a mismatched pair
     * throws ClassCastException.
     */
    override fun invoke(input: Any?): Any? {
        return when (id) {
            3 -> {
                // A null list throws NullPointerException before any write.
                val list = (input as List<*>?)!!
                val host = receiver as AppHost
                val isPremium = host.billingRepository.isPremium()
                val userHolder = host.userManagerRepository.currentUser
                if (userHolder != null) {
                    // A missing expiration counts as 0, so a stored 0 with no local value causes
                    // no write.
                    val expirationTimestamp = host.billingRepository.expirationTime.value as Long? ?: 0L
                    val user = userHolder.user as SocialUser
                    // The remote document is updated only when the premium flag or expiry differs,
                    // so unchanged state costs no write.
                    if (user.isPremium != isPremium || user.premiumExpirationTimestamp != expirationTimestamp) {
                        UserStore.users().document(user.id).update(
                            mapOf(
                                "lastUsedAppVersion" to "org.example.photoapp 6.4.41",
                                "isPremium" to isPremium,
                                "premiumExpirationTimestamp" to expirationTimestamp,
                                "lastEditTimestamp" to System.currentTimeMillis()
                            )
                        )
                    }
                }
                // Preferences are written even when no user is signed in.
                val settings = host.settings as SettingsStore
                val key = settings.context.getString(2131952300)
                settings.preferences.edit().putBoolean(key, !isPremium).apply()
                // The second flag is forced off for non-premium users, whatever it held before.
                if (!isPremium) {
                    val settingsStore = host.settings as SettingsStore
                    val otherKey = settingsStore.context.getString(2131952283)
                    settingsStore.preferences.edit().putBoolean(otherKey, false).apply()
                }
                // Posted only after both preference writes, so subscribers see the updated flags.
                EventBus.getDefault().post(DataRefreshedEvent(list))
                Unit
            }
            22 -> {
                (receiver as MainFragment).eventsSuppressed = (input as Boolean?) == true
                Unit
            }
            else -> Unit
        }
    }
}
