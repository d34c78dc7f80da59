/*
 * Applies one camera setting each time it is invoked with a new value, with the setting picked by
 * kind: 0 mode, 1 selected media, 2 facing, 3 audio, 4 flash, 5 HDR, and any other kind white
 * balance. Each branch casts the untyped argument to the type it expects, so pairing an observer
 * with the wrong kind throws ClassCastException. Every view write goes through the nullable
 * binding, so a value that arrives while there is no binding is dropped without error.
 */
package app.camera.ui

import android.animation.ObjectAnimator
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.Hdr
import com.otaliastudios.cameraview.controls.Mode
import com.otaliastudios.cameraview.controls.WhiteBalance
import kotlin.collections.IndexedValue

class CameraStateObserver(
    private val host: CameraFragment,
    private val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(var1: Any?) {
        when (kind) {
            0 -> {
                // Every mode other than Photo, null included, selects VIDEO.
                val mode = var1 as camerasettings.CameraMode?
                host.binding?.cameraView?.mode =
                    if (mode != camerasettings.CameraMode.Photo) Mode.VIDEO else Mode.PICTURE
            }

            1 -> {
                // Expects an IndexedValue that holds a String. Only the value is used and the
                // index is ignored.
                val selectedMedia = (var1 as IndexedValue<*>).value as String

                val fragment = host
                // The same medium animation time sets the fade-out length here and is also handed
                // to the listener.
                val animDuration =
                    fragment.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()

                fragment.binding?.viewPager?.let { pager ->
                    val fadeOut = ObjectAnimator.ofFloat(pager, "alpha", pager.alpha, 0f)
                    fadeOut.duration = animDuration
                    fadeOut.addListener(
                        FadeInAnimatorListener(fragment, selectedMedia, animDuration, 1)
                    )
                    fadeOut.start()
                }
            }

            2 -> {
                val facing = var1 as camerasettings.FacingMode?
                host.binding?.cameraView?.facing =
                    if (facing == camerasettings.FacingMode.Front) Facing.FRONT else Facing.BACK
            }

            3 -> {
                val audioEnabled = var1 as Boolean?
                host.binding?.cameraView?.audio =
                    if (audioEnabled == true) Audio.ON else Audio.OFF
            }

            4 -> {
                val flashMode = var1 as camerasettings.FlashMode?
                val cameraView = host.binding?.cameraView

                // Off and Auto are applied at once. A null or unknown value leaves the flash as it
                // was.
                when (flashMode) {
                    camerasettings.FlashMode.Off -> cameraView?.flash = Flash.OFF
                    // In VIDEO mode, or with no camera view, On keeps the previous flash setting.
                    // The observed value can then differ from what the camera uses.
                    camerasettings.FlashMode.On -> {
                        // Flash is only forced on while taking pictures
                        if (cameraView?.mode == Mode.PICTURE) {
                            cameraView?.flash = Flash.ON
                        }
                    }

                    camerasettings.FlashMode.Auto -> cameraView?.flash = Flash.AUTO
                    else -> {}
                }
            }

            5 -> {
                val hdr = var1
                // Unlike the other branches, this cast is to a non-null Boolean. A null value
                // therefore throws instead of turning HDR off.
                host.binding?.cameraView?.hdr =
                    if (hdr as Boolean) Hdr.ON else Hdr.OFF
            }

            else -> {
                val exposureMode = var1 as camerasettings.ExposureMode?
                host.binding?.cameraView?.let { cameraView ->
                    val whiteBalance =
                        when (exposureMode) {
                            camerasettings.ExposureMode.Auto -> WhiteBalance.AUTO
                            camerasettings.ExposureMode.Cloudy -> WhiteBalance.CLOUDY
                            camerasettings.ExposureMode.Sunny -> WhiteBalance.DAYLIGHT
                            camerasettings.ExposureMode.Incandescent -> WhiteBalance.INCANDESCENT
                            camerasettings.ExposureMode.Iridescent -> WhiteBalance.FLUORESCENT
                            else -> WhiteBalance.AUTO
                        }
                    cameraView.whiteBalance = whiteBalance
                }
            }
        }
    }
}
