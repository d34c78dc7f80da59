/*
 * Sets up the camera preferences from the app's private SharedPreferences file: the engine list,
 * an auto-save switch that depends on storage write permission, and a location switch. When
 * permission is missing, turning auto-save on sends a permission request and rejects the change.
 * The result comes back as a PermissionResultEvent, which is only received while the fragment is
 * registered between onStart and onStop, and that handler then turns the switch on.
 */
package mobi.cylerix.photoweather.presentation.ui.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import mobi.cylerix.commonandroid.preference.MySwitchPreference
import mobi.cylerix.weathershotapp.R
import unnamed.CameraEngine
import unnamed.ComponentHelper
import unnamed.EventHandler
import unnamed.PermissionResultEvent
import unnamed.PreferencesNameProvider
import unnamed.SettingsPreferenceFragmentBase
import unnamed.StoragePermissions

/**
 * Allows users to adjust camera settings.
 */
class SettingsCameraFragment : SettingsPreferenceFragmentBase() {

    private fun initAutoSavePhoto(preferences: SharedPreferences) {
        val autoSavePhotoKey = getString(R.string.key_auto_save_photo)
        val autoSavePhotoEnable = preferences.getBoolean(autoSavePhotoKey, false)
        val autoSavePhotoPreference = findPreference<MySwitchPreference>(autoSavePhotoKey)

        autoSavePhotoPreference?.run {
            setSwitchEnabled(true)
            // The stored value defaults to false when the key has never been written.
            isChecked = autoSavePhotoEnable
            isPersistent = true
            // Returning false from this listener leaves the switch unchanged and unsaved.
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
                onAutoSavePhotoPreferenceChange(
                    this@SettingsCameraFragment, preference,
                    newValue
                )
            }
        }
    }

    private fun initCameraEngine(preferences: SharedPreferences) {
        val key = getString(R.string.key_camera_engine)
        // The engine index is stored as a string, with "0" as the default. A stored "1" selects
        // the second entry of CameraEngine.engines.
        val oldValue = (preferences.getString(key, "0") ?: "0")
            .toInt()
        val engine = CameraEngine.engines[oldValue]
        findPreference<Preference>(key)?.run {
            isPersistent = true
            setSummary(engine.summaryRes)
            // Each accepted change updates the summary so it matches the newly chosen engine.
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
                onCameraEnginePreferenceChange(preference, newValue)
            }
        }
    }

    private fun initLocationInfoInPhotos(preferences: SharedPreferences) {
        val key = getString(R.string.key_save_location)
        val value = preferences.getBoolean(key, false)
        findPreference<SwitchPreferenceCompat>(key)?.run {
            isChecked = value
            isPersistent = true
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_camera)

        // Without a context, none of the three initializers run, and the preferences keep what the
        // XML defines.
        context?.applicationContext?.let {
            val pref = it.getSharedPreferences(
                PreferencesNameProvider.preferencesName(it), Context.MODE_PRIVATE
            )
            initCameraEngine(pref)
            initAutoSavePhoto(pref)
            initLocationInfoInPhotos(pref)
        }
    }

    @EventHandler
    fun onEvent(event: PermissionResultEvent) {
        // Only the write-permission request code is handled; events with other codes are ignored.
        when (event.requestCode) {
            RQ_PERMISSION_WRITE -> {
                // Auto save photo
                (findPreference<Preference>(getString(R.string.key_auto_save_photo))
                        as? MySwitchPreference?)
                    ?.run {
                        // Setting isChecked directly does not go through the change listener, so
                        // no second permission request follows.
                        isChecked = true
                    }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration is tied to onStart/onStop, so events that arrive while the fragment is
        // stopped are not handled here.
        ComponentHelper.register(this)
    }

    override fun onStop() {
        ComponentHelper.unregister(this)
        super.onStop()
    }

    companion object {

        /**
         * Passed to requestWritePermission and matched again in onEvent to recognize the answer.
         */
        const val RQ_PERMISSION_WRITE = 445

        private fun onCameraEnginePreferenceChange(
            preference: Preference, newValue: Any,
        ): Boolean {
            val index = (newValue as String).toInt()
            preference.setSummary(CameraEngine.engines[index].summaryRes)
            return true
        }

        private fun onAutoSavePhotoPreferenceChange(
            fragment: SettingsCameraFragment,
            preference: Preference,
            newValue: Any,
        ): Boolean {
            // Turning the switch on with permission returns true. Without permission it requests
            // access and returns false, so the switch stays off until the event arrives. Turning
            // it off always returns true.
            val autoSaveEnabled = if (newValue as Boolean) {
                if (!StoragePermissions.hasWritePermission()) {
                    val rationale = fragment.getString(R.string.permission_rationale_storage_write)
                    StoragePermissions.requestWritePermission(
                        RQ_PERMISSION_WRITE, fragment,
                        rationale
                    )
                    false
                } else true
            } else true
            return autoSaveEnabled
        }
    }
}
