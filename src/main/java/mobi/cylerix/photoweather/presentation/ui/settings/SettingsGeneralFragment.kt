/*
 * Builds the general settings screen from a preference XML and wires each entry to its behaviour:
 * a weather-provider credit row, switches filled from the app's default shared preferences,
 * subscriber-gated logo options and a cache-clearing dialog. onCreatePreferences runs every setup
 * step once, and a BillingEvent reruns the two subscriber-dependent steps so the gated switches
 * follow a change in subscription. The custom logo flow opens a document picker directly, or first
 * requests storage permission and opens the same picker when the matching PermissionEvent arrives.
 * The picked URI is kept as a string in AppSettingsImpl's preferences and read back to show its
 * file name. Event delivery is registered only between onStart and onStop.
 */
package mobi.cylerix.photoweather.presentation.ui.settings

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.widget.Toast

import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat

import javax.inject.Inject

import mobi.cylerix.commonandroid.preference.MySwitchPreference
import mobi.cylerix.weathershotapp.R

import unnamed.ActivityResultData
import unnamed.AerisWeatherProvider
import unnamed.AppEventBus
import unnamed.AppSettings
import unnamed.AppSettingsImpl
import unnamed.BillingEvent
import unnamed.BillingRepository
import unnamed.DarkSkyWeatherProvider
import unnamed.DialogBuilder
import unnamed.DisabledSettingEvent
import unnamed.DiskCacheImpl
import unnamed.EditSession
import unnamed.EventBusRegistry
import unnamed.EventSubscriber
import unnamed.ForecaWeatherProvider
import unnamed.ImageLoaderProvider
import unnamed.InjectingSettingsFragment
import unnamed.MetNoWeatherProvider
import unnamed.PermissionEvent
import unnamed.PermissionHelper
import unnamed.PreferenceNames
import unnamed.ResultContract
import unnamed.ResultLauncher
import unnamed.Session
import unnamed.WeatherRepository

class SettingsGeneralFragment : InjectingSettingsFragment() {

    @Inject
    lateinit var billingRepository: BillingRepository

    @Inject
    lateinit var session: Session

    @Inject
    lateinit var settings: AppSettings

    @Inject
    lateinit var weatherRepository: WeatherRepository

    /**
     * Looked up in onCreatePreferences; if the XML has no such key they stay null, and every later
     * use through ?. becomes a no-op.
     */
    private var customLogoSwitcher: MySwitchPreference? = null
    private var customLogoChooser: Preference? = null
    /**
     * Registered in onCreatePreferences, before the fragment starts, as activity-result
     * registration requires; results go to onCustomLogoPicked.
     */
    private var galleryPickLauncher: ResultLauncher<Intent>? = null

    /**
     * Reads the DISPLAY_NAME column of the first row the content provider returns for the URI; a
     * null cursor, an empty cursor or a missing column all yield an empty string, and use closes
     * the cursor in every case.
     */
    @SuppressLint("Range")
    private fun getDisplayName(uri: Uri): String {
        var result = ""
        requireActivity().contentResolver.query(uri, null, null, null, null, null).use { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (columnIndex >= 0) {
                    result = cursor.getString(columnIndex)
                }
            }
        }
        return result
    }

    private fun onClickDisabledSetting() {
        // The event is posted only while the fragment is attached and its state is not yet saved;
        // otherwise the click is dropped.
        if (isAdded && !isStateSaved) AppEventBus.getDefault().post(DisabledSettingEvent(0, 3))
    }

    private fun onCustomLogoPicked(result: ActivityResultData) {
        val intent = result.data
        // Only a successful result that carries an Intent is handled; cancelled picks change
        // nothing.
        if (result.resultCode == (-1) && intent != null) {
            val uri: Uri? = intent.data
            if (uri != null) {
                // Same display-name lookup as getDisplayName, but the name goes straight into the
                // chooser summary, empty when the column is missing.
                requireActivity().contentResolver.query(uri, null, null, null, null, null).use { cursor ->
                    if (cursor != null && cursor.moveToFirst()) {
                        @SuppressLint("Range") val columnIndex: Int =
                            cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        customLogoChooser?.setSummary(
                            if (columnIndex >= 0) cursor.getString(columnIndex) else ""
                        )
                    }
                }
                // Keeps only the read and write grant bits the picker returned, so the persisted
                // grant never exceeds what was given; persisting it lets setupCustomLogo query the
                // URI again in a later session.
                val takeFlags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                getActivity()?.contentResolver?.takePersistableUriPermission(uri, takeFlags)
                // The cast requires the injected AppSettings to be an AppSettingsImpl, otherwise
                // it throws; the URI is stored under the chooser preference's own key, and apply
                // writes in the background.
                val settingsImpl = settings as AppSettingsImpl
                val key = settingsImpl.context.getString(R.string.key_custom_logo_chooser)
                val editor = settingsImpl.preferences.edit()
                editor.putString(key, uri.toString())
                editor.apply()
            }
        }
    }

    private fun setupClearCache() {
        val key: String = getString(R.string.key_clear_cache)
        // The listener returns showClearCacheDialog's true, so the click counts as handled.
        findPreference<Preference>(key)?.setOnPreferenceClickListener { preference: Preference ->
            showClearCacheDialog(preference)
        }
    }

    private fun showClearCacheDialog(preference: Preference): Boolean {
        val builder = DialogBuilder(requireActivity())
        builder.setTitle(R.string.settings_title_clear_cache_dialog)
        builder.setMessage(R.string.settings_message_clear_cache_dialog)
        val dialog: Dialog = builder
            .setPositiveButton(
                android.R.string.ok
            ) { dialog1: DialogInterface, which: Int -> confirmClearCache(dialog1, which) }
            .setNegativeButton(
                android.R.string.cancel
            ) { dialog1: DialogInterface, which: Int -> onNoOpDialogClick(dialog1, which) }
            .create()
        dialog.show()
        // The click is consumed at once; the caches are cleared only when OK is pressed.
        return true
    }

    private fun confirmClearCache(
        dialogInterface: DialogInterface,
        i: Int
    ) {

        // The toast is queued first, and both caches are then cleared synchronously on this
        // thread.
        Toast.makeText(activity, R.string.settings_clear_cache_toast, Toast.LENGTH_SHORT).show()

        // Empties the image loader's in-memory cache when it has one.
        getContext()?.let { context ->
            val sharedWeatherBitmapRepository = ImageLoaderProvider.get(context)
            val imageLoader = sharedWeatherBitmapRepository.memoryCache()
            imageLoader?.clear()
        }
        getContext()?.let { context ->
            val sharedWeatherBitmapRepository = ImageLoaderProvider.get(context)
            // Reading the lazy value builds the disk cache if it was not yet created; the cast
            // gives null only for a null value, while any other cache type throws.
            val data = sharedWeatherBitmapRepository.components.diskCacheLazy.value as DiskCacheImpl?
            if (data != null) {
                val store = data.store
                // Removes every entry of the disk cache under its lock
                synchronized(store.lock) {
                    store.initialize()
                    // Entries are copied to an array first because removeEntry changes the map
                    // being iterated.
                    for (entry in store.entries.values.toTypedArray()) {
                        store.removeEntry(entry)
                    }
                    store.trimFailed = false
                }
            }
        }

    }

    private fun onNoOpDialogClick(dialogInterface: DialogInterface, i: Int) {}

    /**
     * Runs only when the switch preference exists, and is rerun on every BillingEvent. Subscribers
     * get the switch enabled; others get it disabled, with a click that posts the disabled-setting
     * event. The chooser's click listener is set in both cases and replaces any earlier one.
     */
    private fun setupCustomLogo() {
        customLogoSwitcher?.let { switcher ->
            if (billingRepository.isSubscriber()) {
                switcher.setFeatureEnabled(true)
            } else {
                switcher.setFeatureEnabled(false)
                switcher.onDisabledClick = ::onCustomLogoDisabledClick
                customLogoChooser?.A()
            }
            // Any failure parsing or querying the saved URI lands in the catch, which shows the
            // default chooser summary text and leaves the stored URI as it is.
            if ((settings as AppSettingsImpl).customLogo().isNotEmpty()) try {
                val uri = Uri.parse((settings as AppSettingsImpl).customLogo())
                customLogoChooser?.summary = getDisplayName(uri)
            } catch (e: Throwable) {
                val summary = getString(R.string.settings_summary_custom_logo_chooser)
                customLogoChooser?.summary = summary
            }
            // The chooser stays clickable for subscribers and non-subscribers alike.
            customLogoChooser?.setOnPreferenceClickListener { preference ->
                onCustomLogoClicked(
                    preference
                )
            }
        }
    }

    private fun onCustomLogoDisabledClick() {
        onClickDisabledSetting()
    }

    private fun onCustomLogoClicked(preference: Preference): Boolean {
        // With storage access granted the picker opens on the external images collection;
        // otherwise permission is requested with RQ_PERMISSION_LOGO, and onEvent(PermissionEvent)
        // later opens the same picker.
        if (PermissionHelper.isStorageAccessGranted()) {
            galleryPickLauncher?.launch(
                Intent(
                    Intent.ACTION_OPEN_DOCUMENT,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                ), null
            )
        } else {
            val rationale = getString(R.string.permission_rationale_storage_write)
            PermissionHelper.requestPermission(RQ_PERMISSION_LOGO, this, rationale)
        }
        return true
    }

    /**
     * Copies the stored flag, false when absent, into the switch and marks it persistent so later
     * toggles are saved by the preference framework.
     */
    private fun setupLaunchAppOnGalleryScreen(sharedPreferences: SharedPreferences) {
        val key: String = getString(R.string.key_launch_app_on_gallery)
        val value = sharedPreferences.getBoolean(key, false)
        val switchPreference = findPreference<SwitchPreferenceCompat>(key)
        if (switchPreference != null) {
            switchPreference.setChecked(value)
            switchPreference.isPersistent = true
        }
    }

    private fun setupPoweredBy() {
        // Label, icon and link come from the runtime type of the active provider, and the first
        // matching branch wins. The MetNo branch sets no icon, and an unrecognised provider gets
        // no link, so no click listener is attached.
        val preference = findPreference<Preference>("powered_by_dark_sky")
        val provider = weatherRepository.provider
        var url: String?
        if (provider is ForecaWeatherProvider) {
            preference?.summary = getString(R.string.foreca)
            preference?.setIcon(R.drawable.poweredby_foreca)
            url = "https://www.foreca.com/"
        } else if (provider is AerisWeatherProvider) {
            preference?.summary = getString(R.string.aeris)
            preference?.setIcon(R.drawable.poweredby_aeris)
            url = "https://www.aerisweather.com/"
        } else if (provider is DarkSkyWeatherProvider) {
            preference?.summary = getString(R.string.dark_sky)
            preference?.setIcon(R.drawable.poweredby_darksky)
            url = "https://darksky.net/poweredby/"
        } else if (provider is MetNoWeatherProvider) {
            preference?.summary = getString(R.string.met_no)
            url = "https://api.met.no/"
        } else {
            preference?.A()
            url = null
        }
        url?.let { baseURL ->
            preference?.setOnPreferenceClickListener { preference ->
                openPoweredByLink(baseURL, preference)
            }
        }
        // Tints whatever icon the preference holds, including one from the XML when no branch set
        // one.
        preference?.let { p ->
            val icon: Drawable? = p.icon
            icon?.setTint(resources.getColor(R.color.newColorTextPrimary, null))

        }
    }

    private fun openPoweredByLink(url: String, preference: Preference): Boolean {
        // Opens the link through ACTION_VIEW and does nothing when the fragment has no context.
        context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        return true
    }

    private fun setupReadExifInformation(sharedPreferences: SharedPreferences) {
        val key = getString(R.string.key_read_exif_information)
        val value = sharedPreferences.getBoolean(key, false)
        val switchPreference = findPreference<SwitchPreferenceCompat>(key)
        if (switchPreference != null) {
            switchPreference.setChecked(value)
            // Turning the switch off clears the session's stored EXIF data; turning it on does
            // nothing more.
            switchPreference.setOnPreferenceChangeListener { preference, newValue ->
                onReadExifChanged(
                    preference,
                    newValue
                )
            }
            switchPreference.isPersistent = true
        }
    }

    private fun onReadExifChanged(preference: Preference, newValue: Any): Boolean {
        if (!(newValue as Boolean)) {
            // The cast requires the injected Session to be an EditSession; returning true lets the
            // new value be stored.
            val editSession = session as EditSession
            editSession.clearExifData()
        }
        return true
    }

    /**
     * Subscribers see the stored value, false when absent, and can change it. For everyone else
     * the switch is disabled and forced checked, and clicking it posts the disabled-setting event.
     * Rerun on each BillingEvent.
     */
    private fun setupWeathershotLogo(sharedPreferences: SharedPreferences) {
        val key = getString(R.string.key_weathershot_logo)
        val value = sharedPreferences.getBoolean(key, false)
        val weathershotLogo = findPreference<MySwitchPreference>(key)

        if (weathershotLogo != null) {
            if (billingRepository.isSubscriber()) {
                println("init weathershotLogo when user is subscriber")
                weathershotLogo.setFeatureEnabled(true)
                weathershotLogo.setChecked(value)
            } else {
                println("init weathershotLogo when user isn't subscriber")
                println("init weathershotLogo when is free version")
                weathershotLogo.setFeatureEnabled(false)
                weathershotLogo.onDisabledClick = ::onWeathershotLogoDisabledClick
                weathershotLogo.setChecked(
                    true
                )
            }
            weathershotLogo.isPersistent = true
        }
    }

    private fun onWeathershotLogoDisabledClick() {
        onClickDisabledSetting()
    }

    override fun onCreatePreferences(
        savedInstanceState: Bundle?,
        rootKey: String?
    ) {
        // Inflation must come first so findPreference can find the entries, and the launcher must
        // be registered here, before the fragment is started.
        addPreferencesFromResource(R.xml.preferences_general)
        customLogoSwitcher = findPreference(getString(R.string.key_custom_logo_switcher))
        customLogoChooser = findPreference(getString(R.string.key_custom_logo_chooser))
        galleryPickLauncher = registerForActivityResult(
            ResultContract(3),
            ::onCustomLogoPicked
        )
        setupPoweredBy()
        // These setups run only while a context is available, and all read the app's default
        // preferences file.
        context?.applicationContext?.let { appContext ->
            val sharedPreferences = appContext.getSharedPreferences(
                PreferenceNames.defaultName(appContext), Context.MODE_PRIVATE
            )
            setupLaunchAppOnGalleryScreen(sharedPreferences)
            setupReadExifInformation(sharedPreferences)
            setupWeathershotLogo(sharedPreferences)
        }

        // Runs after the two logo fields above are looked up, since it reads them.
        setupCustomLogo()
        setupClearCache()
    }

    @EventSubscriber
    fun onEvent(billingEventDto: BillingEvent) {
        // Subscription status may have changed, so both gated logo options are rebuilt.
        context?.applicationContext?.let { appContext ->
            val sharedPreferences = appContext.getSharedPreferences(
                PreferenceNames.defaultName(appContext), Context.MODE_PRIVATE
            )
            setupWeathershotLogo(sharedPreferences)
        }
        setupCustomLogo()
    }

    override fun onStart() {
        super.onStart()
        // Events are delivered to this fragment only between this call and onStop.
        EventBusRegistry.register(this)
    }

    override fun onStop() {
        EventBusRegistry.unregister(this)
        super.onStop()
    }

    @EventSubscriber
    fun onEvent(permissionEvent: PermissionEvent) {
        val permissionEvent1 = permissionEvent
        // Reacts only to the logo request code, opening the same picker as onCustomLogoClicked.
        if (permissionEvent1.requestCode == RQ_PERMISSION_LOGO) {
            galleryPickLauncher?.launch(
                Intent(
                    Intent.ACTION_OPEN_DOCUMENT,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                ), null
            )
        }
    }

    companion object {
        /**
         * Request code shared by the permission request and the PermissionEvent filter.
         */
        const val RQ_PERMISSION_LOGO = 446
    }
}
