/*
 * Builds the settings screen from an XML preference resource and matches its entries to the values
 * stored in the default shared preferences. onCreatePreferences reads each stored value, turns
 * stored index strings into values that choose summary labels, and gives most entries a
 * SettingsChangeListener built with a numeric code. Entries tied to the subscription are locked or
 * unlocked through isSubscribed. Their setup methods run again on every PreferenceChangedEvent, so
 * the screen follows purchase changes without being rebuilt. Event bus delivery is limited to the
 * span from onStart to onStop, and the location entry is rebuilt when the user returns from system
 * settings or a permission event arrives.
 */
package app.settings

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreferenceCompat
import app.callbacks.CallbackHandler
import app.camera.ui.ErrorDialogFragment
import app.camera.ui.ActionDialogFragment
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.premium.BillingManager
import app.util2.ViewModelUtils
import app.weather.WeatherRepository
import mobi.cylerix.photoweather.R
import org.greenrobot.eventbus.EventBus
import util.StringFormatter
import org.greenrobot.eventbus.Subscribe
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
import androidx.preference.PreferenceManager
import pub.devrel.easypermissions.EasyPermissions
import camera.AppCompatMode

 class SettingsFragment : HiltBaseActivityFragment() {

    @Inject
     lateinit var settings: AppSettings

    @Inject
     lateinit var session: Session

    @Inject
     lateinit var weatherRepository: WeatherRepository

    @Inject
     lateinit var billingRepository: BillingManager

    /**
     * Both logo fields are assigned in onCreatePreferences with a non-null assertion, so the
     * preference resource must contain both keys. setupCustomLogo, which is also called from the
     * PreferenceChangedEvent handler, must not run before that assignment.
     */
    lateinit var customLogoSwitcher: MySwitchPreference
    lateinit var customLogoChooser: Preference

    /**
     * Registered inside onCreatePreferences because registerForActivityResult has to be called
     * before the fragment is started, not at click time.
     */
    lateinit var logoLauncher: ActivityResultLauncher<Intent>
    /**
     * Nullable so the PreferenceActionEvent handler can use a null-safe launch. Any event that
     * comes before registration is skipped.
     */
    var documentLauncher: ActivityResultLauncher<Intent>? = null
     var restored = false

     override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences)
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext().applicationContext)
        // The result callback is a SettingsChangeListener with its own code, so returned results
        // go through the same listener type as preference changes.
        logoLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SettingsChangeListener(this, 13))

        val languageKey = getString(R.string.key_app_language)
        val languageLabels = resources.getStringArray(R.array.entries_language)
        val languageValues = resources.getStringArray(R.array.entry_values_language)
        val storedLanguage = prefs.getString(languageKey, "") ?: ""
        // indexOf returns -1 when the stored value is empty or not in the array, and the next line
        // maps that to 0. For example, a stored value that is not listed shows the first language
        // label.
        var selectedIndex = languageValues.indexOf(storedLanguage)
        if (selectedIndex < 0) selectedIndex = 0
        val languagePref = findPreference<Preference>(languageKey)
        languagePref?.isPersistent = true
        languagePref?.setSummary(languageLabels[selectedIndex])
        // The listener gets the same value and label arrays that were used for the summary above.
        languagePref?.onPreferenceChangeListener = FirestoreWriter(languageValues, languageLabels, this, 11)

        setupLocationPreference()

        val darkModeKey = getString(R.string.key_dark_mode)
        val darkModeValues = StringFormatter.values(3)
        val storedDarkMode = prefs.getString(darkModeKey, "2") ?: "2"
        // The stored string is used directly as an index. With nothing stored, the default "2"
        // selects the third entry of the values array.
        val darkModeIndex = storedDarkMode.toInt()
        val darkMode = darkModeValues[darkModeIndex]
        val darkModePref = findPreference<Preference>(darkModeKey)
        darkModePref?.isPersistent = true
        darkModePref?.setSummary(ViewModelUtils.getDarkModeLabelRes(darkMode))
        darkModePref?.onPreferenceChangeListener = SettingsChangeListener(this, 8)

        val temperatureUnitKey = getString(R.string.key_temperature_unit)
        // getString has a non-null default here, but it is typed as nullable, so the elvis 0
        // covers a null return. The stored text becomes an index into a two-entry array.
        val temperatureUnitIndex = prefs.getString(temperatureUnitKey, "0").let { it?.toInt() ?: 0 }
        val temperatureUnit = StringFormatter.values(2)[temperatureUnitIndex]
        val temperatureUnitPref = findPreference<Preference>(temperatureUnitKey)
        temperatureUnitPref?.isPersistent = true
        temperatureUnitPref?.setSummary(ViewModelUtils.getTemperatureUnitLabelRes(temperatureUnit))
        temperatureUnitPref?.onPreferenceChangeListener = SettingsChangeListener(this, 7)

        val windSpeedUnitKey = getString(R.string.key_wind_speed_unit)
        // With nothing stored, the default "2" picks the third wind speed unit.
        val windSpeedUnitIndex = prefs.getString(windSpeedUnitKey, "2").let { it?.toInt() ?: 2 }
        val windSpeedUnit = StringFormatter.values(5)[windSpeedUnitIndex]
        val windSpeedUnitPref = findPreference<Preference>(windSpeedUnitKey)
        windSpeedUnitPref?.isPersistent = true
        windSpeedUnitPref?.setSummary(ViewModelUtils.getWindSpeedUnitLabelRes(windSpeedUnit))
        windSpeedUnitPref?.onPreferenceChangeListener = SettingsChangeListener(this, 11)

        val systemUnitKey = getString(R.string.key_system_unit)
        val systemUnitIndex = prefs.getString(systemUnitKey, "0").let { it?.toInt() ?: 0 }
        val systemUnit = StringFormatter.values(2)[systemUnitIndex]
        val systemUnitPref = findPreference<Preference>(systemUnitKey)
        systemUnitPref?.isPersistent = true
        systemUnitPref?.setSummary(ViewModelUtils.getSystemUnitLabelRes(systemUnit))
        systemUnitPref?.onPreferenceChangeListener = SettingsChangeListener(this, 6)

        // This key is a literal rather than a string resource, so it must match the key in the
        // preference XML exactly.
        val poweredByKey = "powered_by_dark_sky"
        val poweredByPref = findPreference<Preference>(poweredByKey)
        var infoLink: String? = null

        // The concrete type of the injected remote source chooses the attribution summary, icon
        // and link. An unknown type hides the entry and leaves infoLink null.
        val remoteSource = weatherRepository.remoteSource
        when {
            remoteSource is ForecastClient -> {
                infoLink = "https://www.foreca.com/"
                poweredByPref?.setSummary(getString(R.string.foreca))
                poweredByPref?.setIcon(R.drawable.ic_powered_by_foreca)
            }
            remoteSource is AerisWeatherDataSource -> {
                infoLink = "https://www.aerisweather.com/"
                poweredByPref?.setSummary(getString(R.string.aeris))
                poweredByPref?.setIcon(R.drawable.ic_powered_by_aeris)
            }
            remoteSource is DarkSkyDataSource -> {
                infoLink = "https://darksky.net/poweredby/"
                poweredByPref?.setSummary(getString(R.string.dark_sky))
                poweredByPref?.setIcon(R.drawable.ic_powered_by_dark_sky)
            }
            else -> {
                poweredByPref?.isVisible = false
            }
        }

        // A click handler is attached only when one of the known sources set a link, so the hidden
        // entry gets no listener.
        if (infoLink != null && poweredByPref != null) {
            poweredByPref.onPreferenceClickListener = CallbackHandler(3, this, infoLink)
        }

        if (poweredByPref != null) {
            // Runs after setIcon so the tint reaches the icon that was just chosen. When no icon
            // is set, the null-safe call skips the tint.
            poweredByPref.icon?.setTint(resources.getColor(R.color.color_text_accent, null))
        }

        val launchOnGalleryKey = getString(R.string.key_launch_app_on_gallery)
        val launchOnGallery = prefs.getBoolean(launchOnGalleryKey, false)
        // A missing key yields null and passes the nullable cast. An entry of another type would
        // throw ClassCastException.
        val launchOnGalleryPref = findPreference<Preference>(launchOnGalleryKey) as SwitchPreferenceCompat?
        if (launchOnGalleryPref != null) {
            launchOnGalleryPref.setChecked(launchOnGallery)
            launchOnGalleryPref.isPersistent = true
        }

        val readExifKey = getString(R.string.key_read_exif_information)
        val readExif = prefs.getBoolean(readExifKey, false)
        val readExifPref = findPreference<Preference>(readExifKey) as SwitchPreferenceCompat?
        if (readExifPref != null) {
            readExifPref.setChecked(readExif)
            readExifPref.onPreferenceChangeListener = SettingsChangeListener(this, 1)
            readExifPref.isPersistent = true
        }

        // Runs before the custom logo fields are looked up. It takes the same prefs so both logo
        // settings read one store.
        setupWeatherShotLogo(prefs)

        // The non-null assertions throw at screen creation if either key is absent from the
        // resource.
        customLogoSwitcher = findPreference<Preference>(getString(R.string.key_custom_logo_switcher))!! as MySwitchPreference
        customLogoChooser = findPreference<Preference>(getString(R.string.key_custom_logo_chooser))!!
        setupCustomLogo()

        val generalNotifKey = "key_notifications_general"
        val generalNotifPref = findPreference<Preference>(generalNotifKey) as SwitchPreferenceCompat?
        generalNotifPref?.onPreferenceChangeListener = SettingsChangeListener(this, 3)

        val socialNotifKey = "key_notifications_social"
        val socialNotifPref = findPreference<Preference>(socialNotifKey) as SwitchPreferenceCompat?
        socialNotifPref?.onPreferenceChangeListener = SettingsChangeListener(this, 4)

        // Same call order as in the PreferenceChangedEvent handler, so first creation and later
        // refreshes lock entries the same way.
        setupSubscriberListB()
        setupSubscriberListA()
        setupSharingPreference(prefs)

        val cameraEngineKey = getString(R.string.key_camera_engine)
        val cameraEngineIndex = prefs.getString(cameraEngineKey, "0").let { it?.toInt() ?: 0 }
        // The stored index is used as an enum ordinal. Reordering AppCompatMode changes what
        // already-stored values mean.
        val appCompatMode = AppCompatMode.values()[cameraEngineIndex]
        val cameraEnginePref = findPreference<Preference>(cameraEngineKey)
        cameraEnginePref?.isPersistent = true
        cameraEnginePref?.setSummary(appCompatMode.summaryRes)
        cameraEnginePref?.onPreferenceChangeListener = SettingsChangeListener(this, 10)

        val saveLocationKey = getString(R.string.key_save_location)
        val saveLocation = prefs.getBoolean(saveLocationKey, false)
        val saveLocationPref = findPreference<Preference>(saveLocationKey) as SwitchPreferenceCompat?
        if (saveLocationPref != null) {
            saveLocationPref.setChecked(saveLocation)
            saveLocationPref.isPersistent = true
        }

        val autoSaveKey = getString(R.string.key_auto_save_photo)
        val autoSave = prefs.getBoolean(autoSaveKey, false)
        val autoSavePref = findPreference<Preference>(autoSaveKey)
        (autoSavePref as MySwitchPreference?)?.apply {
            setAllowToggle(true)
            setChecked(autoSave)
            cache
            isPersistent = true
            onPreferenceChangeListener = SettingsChangeListener(this@SettingsFragment, 5)
        }

        val clearCacheKey = getString(R.string.key_clear_cache)
        findPreference<Preference>(clearCacheKey)?.onPreferenceClickListener = SettingsChangeListener(this, 2)

        // Registered during onCreatePreferences, like logoLauncher. PreferenceActionEvent code 446
        // launches it later.
        documentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SettingsChangeListener(this, 14))

        // The premium summary is chosen only here. The PreferenceChangedEvent handler does not
        // refresh it.
        findPreference<Preference>("about_premium")?.setSummary(getString(
            if (isSubscribed()) R.string.settings_about_premium_on
            else R.string.settings_about_premium_off
        ))
    }

     /**
      * For subscribers the list accepts changes. Otherwise changes are turned off and a
      * fallbackListener with code 0 is attached in their place.
      */
     fun setupSubscriberListA() {
        val key = getString(R.string.key_format_and_quality)
        (findPreference<Preference>(key) as MyListPreference?)?.apply {
            if (isSubscribed()) {
                setAllowChange(true)
                cache
            } else {
                setAllowChange(false)
                cache
                fallbackListener = SettingsChangeListener(this@SettingsFragment, 0)
            }
        }
    }

     /**
      * Same locking pattern as setupSubscriberListA, for the image sizing list, with fallback code
      * 15.
      */
     fun setupSubscriberListB() {
        val key = getString(R.string.key_image_sizing)
        (findPreference<Preference>(key) as MyListPreference?)?.apply {
            if (isSubscribed()) {
                setAllowChange(true)
                cache
            } else {
                setAllowChange(false)
                cache
                fallbackListener = SettingsChangeListener(this@SettingsFragment, 15)
            }
        }
    }

     /** Back from the system's location settings: the location entry shows the new permission. */
     fun onSettingsReturned() = setupLocationPreference()

     /**
      * Picks one of three states. With fine location granted, the whole location category and the
      * entry are hidden. With only coarse location, the entry explains that state and gets click
      * mode 0. With neither, it shows the denied text and gets mode 1. It returns early when the
      * entry is missing.
      */
     fun setupLocationPreference() {
        val pref = findPreference<Preference>(getString(R.string.key_fine_location)) ?: return
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

        when {
            EasyPermissions.hasPermissions(pref.context, *permissions) -> {
                (findPreference<Preference>(getString(R.string.key_location_category)) as PreferenceCategory?)?.isVisible = false
                pref.isVisible = false
            }
            EasyPermissions.hasPermissions(pref.context, Manifest.permission.ACCESS_COARSE_LOCATION) -> {
                pref.setTitle(R.string.settings_title_location_coarse)
                pref.setSummary(R.string.settings_summary_location_coarse)
                pref.onPreferenceClickListener = LocationPreferenceClickListener(this, pref, 0)
            }
            else -> {
                pref.setTitle(R.string.settings_title_location_denied)
                pref.setSummary(R.string.settings_summary_location_denied)
                pref.onPreferenceClickListener = LocationPreferenceClickListener(this, pref, 1)
            }
        }
    }

     /**
      * Stored HD sharing defaults to true. The stored value is applied in both branches, so a
      * non-subscriber still sees the saved state while toggling is turned off.
      */
     fun setupSharingPreference(prefs: SharedPreferences) {
        val key = getString(R.string.key_sharing_in_hd)
        val value = prefs.getBoolean(key, true)
        val pref = findPreference<Preference>(key) as MySwitchPreference?
        println("Sharing HD: has subscription")
        pref?.apply {
            if (isSubscribed()) {
                setAllowToggle(true)
            } else {
                setAllowToggle(false)
                fallbackListener = SettingsChangeListener(this@SettingsFragment, 16)
            }
            setChecked(value)
            cache
            isPersistent = true
        }
    }

     /**
      * For non-subscribers the stored value is not used: the switch is forced on and toggling is
      * turned off. Subscribers see their stored value, which defaults to false.
      */
     fun setupWeatherShotLogo(prefs: SharedPreferences) {
        val key = getString(R.string.key_weathershot_logo)
        val value = prefs.getBoolean(key, false)
        val pref = findPreference<Preference>(key) as MySwitchPreference?
        pref?.apply {
            if (isSubscribed()) {
                println("init weathershotLogo when user is subscriber")
                setAllowToggle(true)
                setChecked(value)
                cache
            } else {
                println("init weathershotLogo when user isn't subscriber")
                println("init weathershotLogo when is free version")
                setAllowToggle(false)
                fallbackListener = SettingsChangeListener(this@SettingsFragment, 17)
                setChecked(true)
                cache
            }
            isPersistent = true
        }
    }

     /**
      * Locks the switch for non-subscribers and hides the chooser for them. Then it shows the
      * chosen logo's display name as the chooser summary.
      */
     fun setupCustomLogo() {
        if (isSubscribed()) {
            customLogoSwitcher.setAllowToggle(true)
        } else {
            customLogoSwitcher.setAllowToggle(false)
            customLogoSwitcher.fallbackListener = SettingsChangeListener(this, 9)
            customLogoChooser.isVisible = false
        }

        val uriString = settings.customLogo
        // An empty stored URI leaves the chooser summary as it was.
        if (uriString.isNotEmpty()) {
            // Any exception from parsing the URI or querying the content resolver falls back to
            // the generic chooser summary. A null cursor, an empty cursor or a missing
            // DISPLAY_NAME column gives an empty summary.
            kotlin.runCatching {
                val uri = Uri.parse(settings.customLogo)
                customLogoChooser.setSummary(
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
                customLogoChooser.setSummary(getString(R.string.settings_summary_custom_logo_chooser))
            }
        }

        // The click listener is set whether or not the user is subscribed. For non-subscribers the
        // chooser is simply hidden.
        customLogoChooser.onPreferenceClickListener = SettingsChangeListener(this, 12)
    }

     /**
      * Subscription state is taken from isBillingSupported (the purchase state), so every lock in
      * this screen follows that call.
      */
     fun isSubscribed() = billingRepository.isBillingSupported()

     /**
      * Showing a DialogFragment after the state has been saved throws, so nothing is shown when
      * the fragment is detached or its state is saved. isAnalyticsSent selects which of the two
      * dialogs appears.
      */
     fun showUpsellDialog() {
        if (isAdded && !isStateSaved) {
            if (billingRepository.isAnalyticsSent) {
                ActionDialogFragment.newInstance(0).show(parentFragmentManager, ActionDialogFragment::class.java.name)
            } else {
                ErrorDialogFragment.newInstance(0, true).show(parentFragmentManager, ErrorDialogFragment::class.java.name)
            }
        }
    }

    override fun onAttach(context: Context) {
        // The context is wrapped before super.onAttach, so the fragment keeps the wrapped context,
        // not the one passed in.
        super.onAttach(ViewModelFactoryHelper.wrap(context))
    }

    /**
     * Re-runs every setup that depends on the subscription, in the same order as
     * onCreatePreferences. Other entries keep their current state.
     */
    @Subscribe
     fun onEvent(event: PreferenceChangedEvent) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext().applicationContext)
        setupWeatherShotLogo(prefs)
        setupCustomLogo()
        setupSubscriberListB()
        setupSubscriberListA()
        setupSharingPreference(prefs)
    }

    @Subscribe
     fun onEvent(event: LocationPermissionEvent) {
        // Only code 447 rebuilds the location entry. Other codes are ignored.
        if (event.code == 447) {
            setupLocationPreference()
        }
    }

    @Subscribe
     fun onEvent(event: PreferenceActionEvent) {
        // 445 turns on auto-save, 446 opens the document picker for images with the result handled
        // by code 14, and 447 rebuilds the location entry. Any other code does nothing.
        when (event.code) {
            445 -> findPreference<Preference>(getString(R.string.key_auto_save_photo))
                .let { it as? MySwitchPreference }
                .let { it?.setChecked(true) }

            446 -> documentLauncher?.launch(Intent("android.intent.action.OPEN_DOCUMENT", MediaStore.Images.Media.EXTERNAL_CONTENT_URI))

            447 -> setupLocationPreference()
        }
    }

    override fun onStart() {
        super.onStart()
        // Events are handled only while the fragment is started. Unregistering before super.onStop
        // stops delivery before the fragment leaves the started state.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    companion object {
    }
}
