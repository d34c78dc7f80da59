/*
 * Shows a splash screen whose continue button opens the camera through TemperatureFormatter, and
 * the same navigation also runs whenever a permission result arrives. The camera engine is picked
 * the same way on both paths: the remote config string "camera_engine" is upper-cased, three known
 * names map to AppCompatMode values, and anything else uses the engine stored in settings. The
 * navigation helper is only created in onCreateView, so both paths need the view to have been
 * created first.
 */
package app.callbacks2

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.databinding.ModeRoutingSplashFragmentBinding
import app.engine.AppCompatMode
import app.photo.filters.AppSettings
import app.shared.TemperatureFormatter
import java.util.Locale
import javax.inject.Inject
import remoteconfig.RemoteConfig
import whitelist.ClickListenerWrapper

class CameraLauncherFragment : HiltBinderFragment() {

  @Inject
  lateinit var settings: AppSettings

  /**
   * Read again on each navigation, so a changed "camera_engine" value takes effect on the next tap
   * or permission result.
   */
  @Inject
  lateinit var remoteConfig: RemoteConfig

  /**
   * Accessing this before onCreateView has run throws UninitializedPropertyAccessException.
   */
  private lateinit var navigation: TemperatureFormatter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    activity?.apply {
      // Skipped when the fragment has no activity.
      window.statusBarColor = ContextCompat.getColor(this, 2131100757)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    // Rebuilt on every view creation, so it always holds the current parentFragmentManager.
    navigation = TemperatureFormatter(parentFragmentManager, remoteConfig)

    val binding = ModeRoutingSplashFragmentBinding.inflate(inflater)

    val cameraSwitchListener =
      ClickListenerWrapper {
        // "camera_engine" is matched case-insensitively. Any other value falls back to
        // settings.cameraEngine, which must be non-null or this throws NullPointerException.
        navigation.navigateToCamera(
          mode = remoteConfig.getString("camera_engine")
            .uppercase(Locale.ROOT)
            .run {
              // Locale.ROOT keeps the upper-casing independent of the device language, so
              // "camera1" always becomes "CAMERA1".
              when (this) {
                "ANDROIDX" -> AppCompatMode.ANDROIDX
                "CAMERA1" -> AppCompatMode.NATARIO1_CAMERA1
                "CAMERA2" -> AppCompatMode.NATARIO1_CAMERA2
                else -> settings.cameraEngine!!
              }
            }
        )
      }
    binding.continueBtn.setOnClickListener(cameraSwitchListener)

    return binding.root
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String?>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    try {
      // The SecurityException is caught so that navigation below still runs.
      activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
    } catch (e: SecurityException) {
      e.printStackTrace()
    }
    // Runs for every request code, whether or not the permissions were granted.
    navigation.navigateToCamera(
      mode = remoteConfig.getString("camera_engine")
        .uppercase(Locale.ROOT)
        .run {
          when (this) {
            "ANDROIDX" -> AppCompatMode.ANDROIDX
            "CAMERA1" -> AppCompatMode.NATARIO1_CAMERA1
            "CAMERA2" -> AppCompatMode.NATARIO1_CAMERA2
            else -> settings.cameraEngine!!
          }
        }
    )
  }

  companion object
}
