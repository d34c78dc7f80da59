package app.settings

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.fragment.app.e0
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreferenceCompat
import app.activity.result.ActivityLauncher
import app.callbacks.CallbackHandler
import app.camera.ui.ErrorDialogFragment
import app.camera.ui.PremiumPromptDialog
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.premium.BillingManager
import app.util2.ViewModelUtils
import app.weather.WeatherRepository
import bus.ViewFinder
import enums.StringFormatter
import eventbus.Subscribe
import events.LocationPermissionEvent
import events.PreferenceActionEvent
import events.PreferenceChangedEvent
import firestore.FirestoreWriter
import forecast.AerisWeatherDataSource
import forecast.DarkSkyDataSource
import forecast.ForecastClient
import helpers.ViewModelFactoryHelper
import javax.inject.Inject
import mobi.cylerix.commonandroid.preference.MyListPreference
import mobi.cylerix.commonandroid.preference.MySwitchPreference
import prefs.DefaultPreferences
import theme.AppCompatMode
import utils.JsonUtils

 class SettingsFragment : HiltBaseActivityFragment() {

    @Inject
     lateinit var settings: AppSettings

    @Inject
     lateinit var session: Session

    @Inject
     lateinit var weatherRepository: WeatherRepository

    @Inject
     lateinit var billingRepository: BillingManager

    lateinit var customLogoSwitcher: MySwitchPreference
    lateinit var customLogoChooser: Preference

    lateinit var logoLauncher: ActivityLauncher
    var documentLauncher: ActivityLauncher? = null
     var restored = false

     override fun M() {
        K(2132148234)
        val prefs = DefaultPreferences.get(requireContext().applicationContext)
        // registerForActivityResult throws once the fragment has reached STARTED, so this launcher
        // and documentLauncher below must both be registered during this setup.
        logoLauncher = registerForActivityResult(e0(5), SettingsChangeListener(this, 13))

        val listKeyBlock = getString(2131952278)
        val listValuesBlock = resources.getStringArray(2130903049)
        val placement = resources.getStringArray(2130903054)
        val defaultPlacement = prefs.getString(listKeyBlock, "") ?: ""
        var selectedIndex = placement.indexOf(defaultPlacement)
        // indexOf returns -1 when the stored value is empty or not in the array, so the first
        // entry is used then. The value and label arrays are read by the same index and must stay
        // the same length.
        if (selectedIndex < 0) selectedIndex = 0
        val modePref = L(listKeyBlock)
        modePref?.t = true
        modePref?.y(listValuesBlock[selectedIndex])
        modePref?.g_4 = FirestoreWriter(placement, listValuesBlock, this, 11)

        setupLocationPreference()

        val unitKeyBlock = getString(2131952284)
        val unitValuesBlock = StringFormatter.values(3)
        val defaultUnit = prefs.getString(unitKeyBlock, "2") ?: "2"
        // toInt throws on a non-numeric stored string, and the result must be a valid index into
        // the values array. The default "2" picks the third entry.
        val unitIndex = defaultUnit.toInt()
        val suffix = unitValuesBlock[unitIndex]
        val unitPref = L(unitKeyBlock)
        unitPref?.t = true
        unitPref?.x(ViewModelUtils.unitSummary(suffix))
        unitPref?.g_4 = SettingsChangeListener(this, 8)

        val windModeKeyBlock = getString(2131952299)
        // The let only covers a null string; a non-numeric stored value still throws, and an
        // out-of-range number fails on the array index.
        val windModeValue = prefs.getString(windModeKeyBlock, "0").let { it?.toInt() ?: 0 }
        val windSuffix = StringFormatter.values(2)[windModeValue]
        val windModePref = L(windModeKeyBlock)
        windModePref?.t = true
        windModePref?.x(ViewModelUtils.windModeSummary(windSuffix))
        windModePref?.g_4 = SettingsChangeListener(this, 7)

        val visibilityKeyBlock = getString(2131952304)
        val visibilityValue = prefs.getString(visibilityKeyBlock, "2").let { it?.toInt() ?: 2 }
        val visibilitySuffix = StringFormatter.values(5)[visibilityValue]
        val visibilityPref = L(visibilityKeyBlock)
        visibilityPref?.t = true
        visibilityPref?.x(ViewModelUtils.visibilitySummary(visibilitySuffix))
        visibilityPref?.g_4 = SettingsChangeListener(this, 11)

        val pressureKeyBlock = getString(2131952298)
        val pressureValue = prefs.getString(pressureKeyBlock, "0").let { it?.toInt() ?: 0 }
        val pressureSuffix = StringFormatter.values(2)[pressureValue]
        val pressurePref = L(pressureKeyBlock)
        pressurePref?.t = true
        pressurePref?.x(ViewModelUtils.pressureSummary(pressureSuffix))
        pressurePref?.g_4 = SettingsChangeListener(this, 6)

        val darkKey = "powered_by_dark_sky"
        val poweredByPref = L(darkKey)
        var infoLink: String? = null

        val ds = weatherRepository.remoteSource
        // Only the three known data sources get a link. Any other source reaches the else branch
        // and leaves infoLink null, so no click handler is attached.
        when {
            ds is ForecastClient -> {
                infoLink = "https://www.foreca.com/"
                poweredByPref?.y(getString(2131952130))
                poweredByPref?.w(2131231818)
            }
            ds is AerisWeatherDataSource -> {
                infoLink = "https://www.aerisweather.com/"
                poweredByPref?.y(getString(2131951659))
                poweredByPref?.w(2131231816)
            }
            ds is DarkSkyDataSource -> {
                infoLink = "https://darksky.net/poweredby/"
                poweredByPref?.y(getString(2131951931))
                poweredByPref?.w(2131231817)
            }
            else -> {
                poweredByPref?.A()
            }
        }

        if (infoLink != null && poweredByPref != null) {
            poweredByPref.h = CallbackHandler(3, this, infoLink)
        }

        if (poweredByPref != null) {
            if (poweredByPref.m == null && poweredByPref.l != 0) {
                poweredByPref.m = JsonUtils.getDrawable(poweredByPref.b_3, poweredByPref.l)
            }
            // Tinting happens only when a drawable is present; a missing icon is silently skipped.
            poweredByPref.m?.setTint(resources.getColor(2131100762, null))
        }

        val wideKeyBlock = getString(2131952292)
        val wideValue = prefs.getBoolean(wideKeyBlock, false)
        val widePref = L(wideKeyBlock) as SwitchPreferenceCompat?
        if (widePref != null) {
            widePref.D(wideValue)
            widePref.t = true
        }

        val fpsKeyBlock = getString(2131952294)
        val fpsValue = prefs.getBoolean(fpsKeyBlock, false)
        val fpsPref = L(fpsKeyBlock) as SwitchPreferenceCompat?
        if (fpsPref != null) {
            fpsPref.D(fpsValue)
            fpsPref.g_4 = SettingsChangeListener(this, 1)
            fpsPref.t = true
        }

        setupWeatherShotLogo(prefs)

        // Both preferences must exist in the screen or the !! throws. setupCustomLogo and the
        // event handler read these lateinit fields, so they must be assigned before either runs.
        customLogoSwitcher = L(getString(2131952283))!! as MySwitchPreference
        customLogoChooser = L(getString(2131952282))!!
        setupCustomLogo()

        val generalNotifKey = "key_notifications_general"
        val generalNotifPref = L(generalNotifKey) as SwitchPreferenceCompat?
        generalNotifPref?.g_4 = SettingsChangeListener(this, 3)

        val socialNotifKey = "key_notifications_social"
        val socialNotifPref = L(socialNotifKey) as SwitchPreferenceCompat?
        socialNotifPref?.g_4 = SettingsChangeListener(this, 4)

        setupSubscriberListB()
        setupSubscriberListA()
        setupSharingPreference(prefs)

        val themeKeyBlock = getString(2131952280)
        val themeValue = prefs.getString(themeKeyBlock, "0").let { it?.toInt() ?: 0 }
        // The stored theme number is used directly as an ordinal, so it must stay within the
        // AppCompatMode entries.
        val appCompatMode = AppCompatMode.values()[themeValue]
        val themePref = L(themeKeyBlock)
        themePref?.t = true
        themePref?.x(appCompatMode.summaryRes)
        themePref?.g_4 = SettingsChangeListener(this, 10)

        val analyticsKeyBlock = getString(2131952295)
        val analyticsValue = prefs.getBoolean(analyticsKeyBlock, false)
        val analyticsPref = L(analyticsKeyBlock) as SwitchPreferenceCompat?
        if (analyticsPref != null) {
            analyticsPref.D(analyticsValue)
            analyticsPref.t = true
        }

        val selfiePromptKey = getString(2131952279)
        val selfiePromptValue = prefs.getBoolean(selfiePromptKey, false)
        val selfiePromptPref = L(selfiePromptKey)
        (selfiePromptPref as MySwitchPreference?)?.apply {
            setUnlocked(true)
            D(selfiePromptValue)
            cache
            t = true
            g_4 = SettingsChangeListener(this@SettingsFragment, 5)
        }

        val premiumAboutKey = getString(2131952281)
        L(premiumAboutKey)?.h = SettingsChangeListener(this, 2)

        // Until this is registered, documentLauncher is null and the 446 event does nothing
        // because of the ?. call.
        documentLauncher = registerForActivityResult(e0(5), SettingsChangeListener(this, 14))

        L("about_premium")?.y(getString(
            if (isSubscribed()) 2131952623
            else 2131952622
        ))
    }

     /**
      * Subscribers get the list unlocked. Everyone else gets it locked, with a click listener that
      * leads to the premium prompt path.
      */
     fun setupSubscriberListA() {
        val key = getString(2131952289)
        (L(key) as MyListPreference?)?.apply {
            if (isSubscribed()) {
                unlocked = true
                i()
                cache
            } else {
                unlocked = false
                i()
                cache
                lockedClickListener = SettingsChangeListener(this@SettingsFragment, 0)
            }
        }
    }

     fun setupSubscriberListB() {
        val key = getString(2131952290)
        (L(key) as MyListPreference?)?.apply {
            if (isSubscribed()) {
                unlocked = true
                i()
                cache
            } else {
                unlocked = false
                i()
                cache
                lockedClickListener = SettingsChangeListener(this@SettingsFragment, 15)
            }
        }
    }

     fun setupLocationPreference() {
        val pref = L(getString(2131952287)) ?: return
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

        when {
            // Fine location is checked first. With it granted, nothing more is asked. With coarse
            // only, or no permission, a different prompt and listener mode are set.
            JsonUtils.hasPermissions(pref.b_3, *permissions) -> {
                (L(getString(2131952293)) as PreferenceCategory?)?.A()
                pref.A()
            }
            JsonUtils.hasPermissions(pref.b_3, Manifest.permission.ACCESS_COARSE_LOCATION) -> {
                pref.z(2131952659)
                pref.x(2131952635)
                pref.h = LocationPreferenceClickListener(this, pref, 0)
            }
            else -> {
                pref.z(2131952653)
                pref.x(2131952631)
                pref.h = LocationPreferenceClickListener(this, pref, 1)
            }
        }
    }

     fun setupSharingPreference(prefs: SharedPreferences) {
        val key = getString(2131952296)
        val value = prefs.getBoolean(key, true)
        val pref = L(key) as MySwitchPreference?
        println("Sharing HD: has subscription")
        pref?.apply {
            if (isSubscribed()) {
                setUnlocked(true)
            } else {
                setUnlocked(false)
                lockedClickListener = SettingsChangeListener(this@SettingsFragment, 16)
            }
            D(value)
            cache
            t = true
        }
    }

     fun setupWeatherShotLogo(prefs: SharedPreferences) {
        val key = getString(2131952300)
        val value = prefs.getBoolean(key, false)
        val pref = L(key) as MySwitchPreference?
        pref?.apply {
            if (isSubscribed()) {
                println("init weathershotLogo when user is subscriber")
                setUnlocked(true)
                D(value)
                cache
            } else {
                println("init weathershotLogo when user isn't subscriber")
                println("init weathershotLogo when is free version")
                setUnlocked(false)
                lockedClickListener = SettingsChangeListener(this@SettingsFragment, 17)
                // Non-subscribers always see the switch on, whatever value is stored.
                D(true)
                cache
            }
            t = true
        }
    }

     fun setupCustomLogo() {
        if (isSubscribed()) {
            customLogoSwitcher.setUnlocked(true)
        } else {
            customLogoSwitcher.setUnlocked(false)
            customLogoSwitcher.lockedClickListener = SettingsChangeListener(this, 9)
            customLogoChooser.A()
        }

        val uriString = settings.customLogo
        // An empty value skips the lookup and leaves the chooser summary unchanged.
        if (uriString.isNotEmpty()) {
            kotlin.runCatching {
                val uri = Uri.parse(settings.customLogo)
                customLogoChooser.y(
                    requireActivity().contentResolver.query(uri, null, null, null, null, null)?.use { cursor ->
                        var displayName = ""
                        if (cursor.moveToFirst()) {
                            val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            if (index >= 0) displayName = cursor.getString(index)
                        }
                        displayName
                    } ?: ""
                )
            }.onFailure {
                settings.customLogo = getString(2131952632)
            }
        }

        customLogoChooser.h = SettingsChangeListener(this, 12)
    }

     /**
      * Subscription state is taken from isBillingSupported, so every lock in this screen follows
      * that call.
      */
     fun isSubscribed() = billingRepository.isBillingSupported()

     fun showUpsellDialog() {
        // Showing a dialog after state is saved throws on commit, and parentFragmentManager throws
        // when not added, so both are checked first.
        if (isAdded && !isStateSaved) {
            if (billingRepository.isAnalyticsSent) {
                PremiumPromptDialog.newInstance(0).show(parentFragmentManager, PremiumPromptDialog::class.java.name)
            } else {
                ErrorDialogFragment.newInstance(0, true).show(parentFragmentManager, ErrorDialogFragment::class.java.name)
            }
        }
    }

    override fun onAttach(context: Context) {
        // The context is wrapped before super, so the fragment only ever receives the wrapped one.
        super.onAttach(ViewModelFactoryHelper.wrap(context))
    }

    @Subscribe
     fun onEvent(event: PreferenceChangedEvent) {
        val prefs = DefaultPreferences.get(requireContext().applicationContext)
        setupWeatherShotLogo(prefs)
        setupCustomLogo()
        setupSubscriberListB()
        setupSubscriberListA()
        setupSharingPreference(prefs)
    }

    @Subscribe
     fun onEvent(event: LocationPermissionEvent) {
        // Code 447 is shared with PreferenceActionEvent. Both paths rebuild the location entry
        // after a permission result.
        if (event.code == 447) {
            setupLocationPreference()
        }
    }

    @Subscribe
     fun onEvent(event: PreferenceActionEvent) {
        when (event.code) {
            445 -> L(getString(2131952279))
                .let { it as? MySwitchPreference }
                .let { it?.D(true) }

            446 -> documentLauncher?.launch(Intent("android.intent.action.OPEN_DOCUMENT", MediaStore.Images.Media.EXTERNAL_CONTENT_URI))

            447 -> setupLocationPreference()
        }
    }

    override fun onStart() {
        super.onStart()
        // Events are received only between onStart and onStop. Unregistering before super.onStop
        // stops any handler from running during teardown.
        ViewFinder.register(this)
    }

    override fun onStop() {
        ViewFinder.unregister(this)
        super.onStop()
    }

    companion object {
    }
}
