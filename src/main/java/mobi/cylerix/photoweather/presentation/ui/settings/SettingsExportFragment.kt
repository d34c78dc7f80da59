/*
 * Locks or unlocks export preferences by premium state. For premium users, the image sizing and
 * format lists are unlocked and the HD sharing switch is enabled. For others, a tap on any locked
 * control posts a premium prompt event. A BillingStateChangedEvent reruns all three setups, so the
 * controls follow billing changes while the fragment is started.
 */
package mobi.cylerix.photoweather.presentation.ui.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import javax.inject.Inject
import mobi.cylerix.commonandroid.preference.MyListPreference
import mobi.cylerix.commonandroid.preference.MySwitchPreference
import mobi.cylerix.weathershotapp.R
import unnamed.BillingRepository
import unnamed.BillingStateChangedEvent
import unnamed.ComponentHelper
import unnamed.EventCenter
import unnamed.EventHandler
import unnamed.ExportPreferenceBase
import unnamed.PreferencesNameProvider
import unnamed.PremiumPromptEvent

/**
 * Allows users to adjust export settings.
 */
class SettingsExportFragment : ExportPreferenceBase() {
    @Inject lateinit var billingRepository: BillingRepository

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_export)

        setupImageSizing()
        setupFormatAndQuality()
        context?.applicationContext?.let {
            val pref = it.getSharedPreferences(
                    PreferencesNameProvider.preferencesName(it), Context.MODE_PRIVATE)
            setupSharingInHd(pref)
        }
    }

    private fun setupSharingInHd(sharedPreferences: SharedPreferences) {
        val resId = R.string.key_sharing_in_hd
        val key = getString(resId)
        // HD sharing defaults to true when nothing is stored.
        val value = sharedPreferences.getBoolean(key, true)
        val sharingHDPreference = findPreference<MySwitchPreference>(key)
        println("Sharing HD: has subscription")
        // Non-premium users see the switch disabled, but it still shows the stored value.
        sharingHDPreference?.run {
            if (billingRepository.isPremium) {
                setSwitchEnabled(true)
            } else {
                setSwitchEnabled(false)
                onDisabledClick = {
                    onSharingInHdDisabledClick(this@SettingsExportFragment)
                }
            }
            isChecked = value
            isPersistent = true
        }
    }

    private fun setupImageSizing() {
        val key = getString(R.string.key_image_sizing)
        // The lock state is set from the current premium flag each time this runs, followed by
        // refresh in both branches. The tap handler is only assigned while locked.
        findPreference<MyListPreference>(key)?.run {
            if (billingRepository.isPremium) {
                unlocked = true
                refresh()
            } else {
                unlocked = false
                refresh()
                onDisabledClick = {
                    onImageSizingDisabledClick(this@SettingsExportFragment)
                }
            }
        }
    }

    private fun setupFormatAndQuality() {
        val key = getString(R.string.key_format_and_quality)
        findPreference<MyListPreference>(key)?.run {
            if (billingRepository.isPremium) {
                unlocked = true
                refresh()
            } else {
                unlocked = false
                refresh()
                onDisabledClick = {
                    onFormatAndQualityDisabledClick(this@SettingsExportFragment)
                }
            }
        }
    }

    private fun onClickDisabledSetting() {
        // Taps are ignored when the fragment is detached or its state is already saved, for
        // example after onStop.
        if (isAdded && !isStateSaved) {
            EventCenter.get().post(PremiumPromptEvent(0, 3))
        }
    }

    @EventHandler
    @Suppress("UNUSED_PARAMETER")
    fun onEvent(event: BillingStateChangedEvent) {
        // Same order as onCreatePreferences. The HD switch is skipped only when there is no
        // context.
        setupImageSizing()
        setupFormatAndQuality()
        context?.applicationContext?.let {
            val pref = it.getSharedPreferences(
                    PreferencesNameProvider.preferencesName(it), Context.MODE_PRIVATE)
            setupSharingInHd(pref)
        }
    }

    override fun onStart() {
        super.onStart()
        // Billing events are only received between this registration and the unregister in onStop.
        ComponentHelper.register(this)
    }

    override fun onStop() {
        ComponentHelper.unregister(this)
        super.onStop()
    }

    companion object {

        /**
         * All three handlers delegate to the same method, so every locked control posts an
         * identical prompt event.
         */
        private fun onSharingInHdDisabledClick(
            fragment: SettingsExportFragment,
        ) {
            fragment.onClickDisabledSetting()
        }

        private fun onImageSizingDisabledClick(
            fragment: SettingsExportFragment,
        ) {
            fragment.onClickDisabledSetting()
        }

        private fun onFormatAndQualityDisabledClick(
            fragment: SettingsExportFragment,
        ) {
            fragment.onClickDisabledSetting()
        }
    }
}
