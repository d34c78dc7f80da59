/*
 * Handles preference changes, preference clicks and activity results for the settings screen, with
 * kind choosing the branch each callback takes. Change handling turns stored index strings into
 * enum entries for summaries, applies the night mode, schedules or cancels notifications, requests
 * permissions and mostly marks the fragment as restored. Click handling shows the reset dialog or
 * opens the document picker, and onActivityResult stores the picked document's URI with a
 * persistable grant.
 */
package app.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.preference.Preference
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.callbacks2.ActionDialogClickListener
import app.media.store.PermissionUtils
import app.photo.filters.SessionStore
import app.photo.filters.SettingsStore
import app.util2.ViewModelUtils
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import util.StringFormatter
import mobi.cylerix.photoweather.R
import notifications.scheduling.NotificationScheduler
import pub.devrel.easypermissions.EasyPermissions
import camera.AppCompatMode

class SettingsChangeListener(@JvmField val settingsFragment: SettingsFragment, @JvmField val kind: Int) :
  Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, ActivityResultCallback<ActivityResult> {

  fun reloadSettings() {
    when (kind) {
      0 -> settingsFragment.showUpsellDialog()
      2, 9, 14, 15, 16 -> settingsFragment.showUpsellDialog()
      else -> settingsFragment.showUpsellDialog()
    }
  }

  override fun onActivityResult(result: ActivityResult) {
    val fragment = settingsFragment
    when (kind) {
      13 -> fragment.onSettingsReturned()
      else -> {
        val returnIntent = result.data
        // A picked document is processed only for RESULT_OK with both a result intent and a data
        // URI.
        if (result.resultCode == Activity.RESULT_OK && returnIntent != null) {
          val logoUri = returnIntent.data
          if (logoUri != null) {
            fragment.requireActivity().contentResolver
                .query(logoUri, null, null, null, null, null)
                ?.use { cursor ->
                  if (cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    // A missing DISPLAY_NAME column yields an empty summary instead of a failed
                    // lookup; use closes the cursor either way.
                    val filename = if (nameIndex >= 0) cursor.getString(nameIndex) else ""
                    fragment.customLogoChooser.setSummary(filename)
                  }
                }
            // Only the read and write grant bits are kept as the mode for
            // takePersistableUriPermission; for example flags 0x41 (read plus persistable) give 1.
            val takeFlags = returnIntent.flags and
                (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            fragment.activity?.let {
              it.contentResolver?.takePersistableUriPermission(
                  logoUri, takeFlags)
            }

            val settingsStore = fragment.settings as SettingsStore
            val key = settingsStore.context.getString(R.string.key_custom_logo_chooser)
            // The URI is saved as a string under key_custom_logo_chooser with apply, which writes
            // asynchronously.
            settingsStore.preferences.edit().putString(key, logoUri.toString()).apply()
            fragment.restored = true
          }
        }
      }
    }
  }

  override fun onPreferenceChange(preference: Preference, value: Any?): Boolean {
    val result: Boolean
    val fragment = settingsFragment

    when (kind) {
      1 -> {
        // Turning the option off clears the session; turning it on changes nothing beyond the
        // restored flag.
        val enabled = value as Boolean
        if (!enabled) {
          (fragment.session as SessionStore).clearSession()
        }
        fragment.restored = true
        result = true
      }
      3 -> {
        var context = preference.context
        var scheduler = NotificationScheduler(context)
        // The value is accepted both as the string "true" and as Boolean true; scheduling happens
        // before the permission check and does not wait for its outcome.
        if (value == "true" || value == true) {
          scheduler.scheduleScenarioNotifications()
          // Check notification permission for Android 13+
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!EasyPermissions.hasPermissions(
                context,
                Manifest.permission.POST_NOTIFICATIONS)) {
              EasyPermissions.requestPermissions(
                  settingsFragment,
                  settingsFragment.getString(
                      R.string.dialog_share_via_proxy_server),
                  66843,
                  Manifest.permission.POST_NOTIFICATIONS
              )
            }
          }
        } else {
          scheduler.cancelNotification("WeatherShotNotificationScenario")
        }
        result = true
      }
      4 -> {
        // Unlike kind 3 this only asks for the notification permission and schedules nothing.
        if (value == "true" || value == true) {
          val context = preference.context
          // Check notification permission
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!EasyPermissions.hasPermissions(
                context,
                Manifest.permission.POST_NOTIFICATIONS)) {
              EasyPermissions.requestPermissions(
                  settingsFragment,
                  settingsFragment.getString(
                      R.string.dialog_share_via_proxy_server),
                  66843,
                  Manifest.permission.POST_NOTIFICATIONS
              )
            }
          }
        }
        result = true
      }
      5 -> {
        // Returning false keeps the old value while write permission is requested with code 445;
        // turning the option off is always accepted.
        result = if ((value as Boolean) && !PermissionUtils.hasWriteExternalStoragePermission()) {
          PermissionUtils.requestWriteStoragePermission(445,
              fragment,
              fragment.getString(R.string.dialog_connection_timeout))
          false
        } else {
          true
        }
      }
      6 -> {
        val authList = StringFormatter.values(2)
        // The stored value is an index string: "1" picks the entry at index 1 of
        // StringFormatter.values(2), and a non-numeric value throws NumberFormatException.
        val arch = authList[Integer.parseInt(value as String)]
        result = true
        preference.setSummary(ViewModelUtils.getSystemUnitLabelRes(arch))
        settingsFragment.restored = result
      }
      7 -> {
        val authList = StringFormatter.values(2)
        val arch = authList[Integer.parseInt(value as String)]
        preference.setSummary(ViewModelUtils.getTemperatureUnitLabelRes(arch))
        result = true
        settingsFragment.restored = result
      }
      8 -> {
        val authList = StringFormatter.values(3)
        val found = authList[Integer.parseInt(value as String)]
        preference.setSummary(ViewModelUtils.getDarkModeLabelRes(found))
        // Ordinal 0 forces night, 1 forces day, and 2 follows the system from Android 10 and falls
        // back to battery-saver mode below it.
        when (StringFormatter.ordinal(found)) {
          0 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
          1 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
          2 -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
              AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            } else {
              AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
            }
          }
          else -> throw NoWhenBranchMatchedException()
        }
        result = true
        settingsFragment.restored = result
      }
      10 -> {
        // The value indexes AppCompatMode.values() directly, so the stored entries must follow
        // that enum order.
        val theme = AppCompatMode.values()[Integer.parseInt(value as String)]
        preference.setSummary(theme.summaryRes)
        result = true
        settingsFragment.restored = result
      }
      else -> {
        // Every remaining kind is treated as the wind speed unit, indexing
        // StringFormatter.values(5).
        val authList = StringFormatter.values(5)
        result = true
        preference.setSummary(ViewModelUtils.getWindSpeedUnitLabelRes(authList[Integer.parseInt(value as String)]))
        settingsFragment.restored = result
      }
    }
    return result
  }

  override fun onPreferenceClick(preference: Preference): Boolean {
    when (kind) {
      2 -> {
        val context = settingsFragment.requireActivity()
        val builder = AlertDialog.Builder(context)
        // Kind 2 shows a confirmation dialog whose OK button is handled by
        // ActionDialogClickListener with kind 3.
        builder.setTitle(R.string.title_reset_settings)
        builder.setMessage(R.string.dialog_reset_settings)
        builder.setPositiveButton(
                android.R.string.ok,
                ActionDialogClickListener(settingsFragment, 3))
            .setNegativeButton(android.R.string.cancel, DialogClickListener(0))
            .create()
            .show()
      }
      else -> {
        // Other kinds open the document picker on external images when write permission is held,
        // and otherwise request it with code 446, so a second click is needed after granting.
        if (PermissionUtils.hasWriteExternalStoragePermission()) {
          settingsFragment.documentLauncher?.launch(Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
        } else {
          PermissionUtils.requestWriteStoragePermission(446,
              settingsFragment,
              settingsFragment.getString(R.string.dialog_connection_timeout))
        }
      }
    }
    return true
  }
}
