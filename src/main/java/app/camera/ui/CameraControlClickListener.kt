/*
 * Handles clicks on the camera control buttons of a CameraFragment2, with the action picked by i:
 * 0 steps the exposure mode, 1 steps the flash mode, 2 switches the camera mode once audio
 * recording is allowed, 3 and 4 flip the audio and HDR flags, and any other value resets the mode
 * from its provider. Each branch only writes values into the fragment's cameraState, and this
 * class never touches the camera view itself.
 */
package app.camera.ui

import android.view.View
import mobi.cylerix.photoweather.R
import permission.RequestHelper
import rationale.RationaleRequest
import utils.JsonUtils

class CameraControlClickListener(private val controller: CameraFragment2, private val i: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (i) {
            0 -> {
                // Cycles to the next white balance mode
                val exposureMode = controller.cameraState.exposureMode.value
                // The order is Auto, Cloudy, Sunny, Incandescent, Iridescent and then back to
                // Auto. A null value falls to the else branch, so the click changes nothing.
                when (exposureMode) {
                    camerasettings.ExposureMode.Auto -> controller.cameraState.exposureMode.value = camerasettings.ExposureMode.Cloudy
                    camerasettings.ExposureMode.Cloudy -> controller.cameraState.exposureMode.value = camerasettings.ExposureMode.Sunny
                    camerasettings.ExposureMode.Sunny -> controller.cameraState.exposureMode.value = camerasettings.ExposureMode.Incandescent
                    camerasettings.ExposureMode.Incandescent -> controller.cameraState.exposureMode.value = camerasettings.ExposureMode.Iridescent
                    camerasettings.ExposureMode.Iridescent -> controller.cameraState.exposureMode.value = camerasettings.ExposureMode.Auto
                    else -> {}
                }
            }

            1 -> {
                // Cycles to the next flash mode
                val flashMode = controller.cameraState.flashMode.value
                // The cycle is Auto, On, Off, then Auto again. As with the exposure mode, a null
                // value makes the click do nothing.
                when (flashMode) {
                    camerasettings.FlashMode.Auto -> controller.cameraState.flashMode.value = camerasettings.FlashMode.On
                    camerasettings.FlashMode.On -> controller.cameraState.flashMode.value = camerasettings.FlashMode.Off
                    camerasettings.FlashMode.Off -> controller.cameraState.flashMode.value = camerasettings.FlashMode.Auto
                    else -> {}
                }
            }

            2 -> {
                val targetFragment = controller
                // The switch only happens when RECORD_AUDIO is already granted. Otherwise this
                // click just asks for the permission, and the mode stays the same until a later
                // click.
                if (JsonUtils.hasPermission(targetFragment.requireContext(), "android.permission.RECORD_AUDIO")) {
                    targetFragment.switchCameraMode()
                } else {
                    val permissions = arrayOf("android.permission.RECORD_AUDIO")
                    val requestCode = 1365
                    val helper = RequestHelper(targetFragment, 1)

                    val rationale = targetFragment.getString(R.string.permission_audio_rationale)
                        ?: helper.host().getString(R.string.permission_audio_rationale_fallback)
                    val positiveText = helper.host().getString(android.R.string.ok)
                    val cancelText = helper.host().getString(android.R.string.cancel)
                    val theme = R.style.permission_dialog_theme
                    val request = RationaleRequest(helper, permissions, requestCode, rationale, positiveText, cancelText, theme)
                    JsonUtils.requestPermission(request)
                }
            }

            3 -> {
                val audioEnabled = controller.cameraState.audioEnabled
                val currentValue = audioEnabled.value
                // The !! throws NullPointerException if the flag has no value yet, so audioEnabled
                // must be set before this button can be clicked.
                audioEnabled.value = !currentValue!!
            }

            4 -> {
                val hdrEnabled = controller.cameraState.hdrEnabled
                val currentValue = hdrEnabled.value
                // Same as audio: a null hdrEnabled value throws here rather than being treated as
                // false.
                hdrEnabled.value = !currentValue!!
            }

            else -> {
                val cameraState = controller.cameraState
                // This sets the mode to whatever the provider reports now; it does not move to a
                // next value.
                cameraState.mode.value = cameraState.modeProvider.current()
            }
        }
    }
}
