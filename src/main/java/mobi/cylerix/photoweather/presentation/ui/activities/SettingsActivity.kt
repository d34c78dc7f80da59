/*
 * Hosts the app settings screen: onCreate installs the toolbar with an up arrow and puts a
 * SettingsFragment into the container under the tag "settings_fragment". The inherited dependency
 * fields are filled by inject, which the init block hooks to context availability, so it runs
 * during super.onCreate before this class touches them. Both the system back and the toolbar home
 * item go through onBackPressed. That method looks the fragment up by the same tag and, after a
 * restore, sets RESULT_OK and holds the back until a warning dialog is dismissed.
 */
package mobi.cylerix.photoweather.presentation.ui.activities

import android.app.AlertDialog
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import analytics.api.Marker
import app.di.ActivityComponent
import app.location.LocationTracker
import app.location.NetworkMonitor
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.premium.BillingManager
import app.premium.SocialBadgeController
import remoteconfig.RemoteConfig
import app.settings.AppHost
import app.settings.SettingsFragment
import mobi.cylerix.photoweather.R

class SettingsActivity : AppHost() {
    /**
     * Guards inject so that a second context-available callback does not fetch and reassign the
     * providers again.
     */
    private var injected = false

    override fun inject() {
        if (!this.injected) {
            this.injected = true
            val appComponent =
                (this.generatedComponent() as ActivityComponent).appComponent

            // Each provider result is cast to the type of the inherited field it fills, and a
            // provider yielding another type throws ClassCastException here.
            this.lifecycleHelper = appComponent.markerProvider.get() as Marker
            this.networkManager = appComponent.networkMonitorProvider.get() as NetworkMonitor
            this.locationManager = appComponent.locationTrackerProvider.get() as LocationTracker
            this.settings = appComponent.appSettingsProvider.get() as AppSettings
            this.session = appComponent.sessionProvider.get() as Session
            this.appStateManager = appComponent.remoteConfigProvider.get() as RemoteConfig
            this.userManagerRepository = appComponent.socialBadgeControllerProvider.get() as SocialBadgeController
            this.billingRepository = appComponent.billingManagerProvider.get() as BillingManager
        }
    }

    override fun onBackPressed() {
        // The tag must match the one used in onCreate; the safe cast gives null when no such
        // fragment exists, and back then proceeds normally.
        val fragment = getSupportFragmentManager().findFragmentByTag("settings_fragment") as? SettingsFragment
        // RESULT_OK is set only when the fragment reports a restore; otherwise the result is left
        // untouched. The warning is shown first, and the back goes on once the user dismisses it.
        if (fragment != null && fragment.restored) {
            setResult(RESULT_OK)

            AlertDialog.Builder(this)
                .setTitle(R.string.warning)
                .setMessage(R.string.settings_restored)
                .setOnDismissListener { super.onBackPressed() }
                .show()
            // Returning here keeps super.onBackPressed from running twice, since the dismiss
            // listener already calls it.
            return
        }
        super.onBackPressed()
    }

    init {
        addOnContextAvailableListener { this.inject() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getWindow().setBackgroundDrawable(null)

        setContentView(R.layout.activity_settings)

        setSupportActionBar(findViewById<Toolbar?>(R.id.toolbar))
        if (getSupportActionBar() != null) {
            getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        }
        val fm: FragmentManager = getSupportFragmentManager()
        val transaction = fm.beginTransaction()
        // replace runs on every onCreate, so after recreation a fresh fragment takes the container
        // in place of any restored one.
        transaction.replace(R.id.container, SettingsFragment(), "settings_fragment")
        transaction.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
