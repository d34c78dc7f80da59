/*
 * Builds the about screen, filling two summaries. One shows the premium state from the billing
 * repository; the other shows whether the recorded installer package matches one fixed store
 * package.
 */
package mobi.cylerix.photoweather.presentation.ui.settings

import android.os.Build
import android.os.Bundle
import androidx.preference.Preference
import javax.inject.Inject
import mobi.cylerix.weathershotapp.R
import unnamed.AboutPreferenceBase
import unnamed.BillingRepository

/**
 * Shows the premium status and the install source of the app.
 */
class SettingsAboutFragment : AboutPreferenceBase() {

    @Inject
    lateinit var billingRepository: BillingRepository

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_about)

        findPreference<Preference>("about_premium")?.run {
            setSummary(
                getString(
                    if (billingRepository.isPremium)
                        R.string.settings_about_premium_on
                    else R.string.settings_about_premium_off
                )
            )
        }

        // API level 30 (R) and above use getInstallSourceInfo; older levels use
        // getInstallerPackageName. installer is null when the fragment has no context or no
        // installer is recorded.
        val installer = context?.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                packageManager.getInstallSourceInfo(packageName).installingPackageName
            } else {
                packageManager.getInstallerPackageName(packageName)
            }
        }

        findPreference<Preference>("about_source")?.run {
            setSummary(
                getString(
                    if (installer == "com.android.vending")
                        R.string.source_play_store
                    else R.string.settings_app_source_summary
                )
            )
        }
    }
}
