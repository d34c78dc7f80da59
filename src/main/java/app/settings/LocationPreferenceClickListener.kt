/*
 * Handles clicks on location preferences by either opening the system location settings or asking
 * for fine location through EasyPermissions, depending on kind and on whether Android would show a
 * permission rationale.
 */
package app.settings

import android.Manifest
import android.content.Intent
import android.provider.Settings
import androidx.preference.Preference
import mobi.cylerix.photoweather.R
import pub.devrel.easypermissions.EasyPermissions

class LocationPreferenceClickListener
constructor(
  @JvmField val settingsFragment: SettingsFragment,
  @JvmField val preference: Preference,
  @JvmField val kind: Int
) : Preference.OnPreferenceClickListener {
  override fun onPreferenceClick(preference: Preference): Boolean {
    when (kind) {
      // Kind 0 checks fine location alone; with a rationale it requests ACCESS_FINE_LOCATION with
      // code 447, one of the codes BaseActivity.onActivityResult maps to that permission.
      0 -> {
        if (!settingsFragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
          var intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
          // The settings screen is launched only when some activity resolves the intent, and
          // nothing happens if logoLauncher is null.
          if (intent.resolveActivity(this.preference.context.packageManager) != null) {
            settingsFragment.logoLauncher?.launch(intent)
          }
        } else {
          EasyPermissions.requestPermissions(settingsFragment,
                  settingsFragment.getString(R.string.dialog_fine_location),
                  447,
                  Manifest.permission.ACCESS_FINE_LOCATION)
        }
      }
      else -> {
        var locationPermissions =
            listOf(
                *arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION),
        )
        // Without a rationale for one of the permissions, only the system settings can grant it
        for (next in locationPermissions) {
          // The first of the two permissions without a rationale ends the click; only when both
          // would show one does the request below run.
          if (!settingsFragment.shouldShowRequestPermissionRationale(next)) {
            var intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            if (intent.resolveActivity(this.preference.context.packageManager) != null) {
              settingsFragment.logoLauncher?.launch(intent)
            }
            return true
          }
        }
        EasyPermissions.requestPermissions(settingsFragment,
                settingsFragment.getString(R.string.dialog_fine_location),
                447,
                Manifest.permission.ACCESS_FINE_LOCATION)
      }
    }
    return true
  }
}
