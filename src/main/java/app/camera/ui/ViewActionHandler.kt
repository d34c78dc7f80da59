/*
 * Action callback for CameraFragment4 with three behaviours chosen by kind. Kind 0 opens the media
 * picker sheet or asks for storage permission, kind 1 flips between back and front camera, and any
 * other kind fades two views out or in according to a Boolean, but only in Video mode.
 */
package app.camera.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.widget.ImageView
import app.callbacks2.MediaPickerSheet
import app.media.store.PermissionUtils
import camera.CameraMode
import camera.FacingMode

class ViewActionHandler(
    val fragment: CameraFragment4,
    val kind: Int,
) : Function1<Any, Unit> {

    override fun invoke(any: Any) {
        val fragment = fragment
        when (kind) {
            0 -> {
                // With read permission, the sheet is shown with request_code 5551 in its
                // arguments, and only while the fragment is attached and its state is unsaved.
                // Without permission, PermissionUtils is asked with a string resource message and
                // code 333, provided the fragment still has an activity.
                if (PermissionUtils.hasReadExternalStoragePermission()) {
                    if (fragment.isAdded && !fragment.isStateSaved) {
                        val sheet = MediaPickerSheet()
                        val bundle = Bundle()
                        bundle.putInt("request_code", 5551)
                        sheet.arguments = bundle
                        sheet.show(fragment.parentFragmentManager, MediaPickerSheet::class.java.name)
                    }
                } else {
                    val activity = fragment.activity
                    if (activity != null) {
                        val message = activity.getString(2131952535)
                        PermissionUtils.requestPermission(activity, message, 333)
                    }
                }
            }
            1 -> {
                // Switches between the back and the front camera
                val facing = fragment.cameraState.facing
                val current = facing.value
                val back = FacingMode.Back
                // Only Back switches to Front. Front or a null value switches to Back.
                facing.k(if (current == back) FacingMode.Front else back)
            }
            else -> {
                // The value must be a Boolean or the cast throws. Outside Video mode it is ignored
                // and nothing animates.
                val selected = any as Boolean
                if (fragment.cameraState.mode.value == CameraMode.Video) {
                    // true marks b as selected and fades d and f from opaque to transparent. false
                    // clears the selection and fades both back in. Each animator gets its own
                    // ButtonAnimationListener, with codes 0 and 1 for the fade-out and 2 and 3 for
                    // the fade-in.
                    if (selected) {
                        fragment.viewBinding?.let { (it.b as ImageView).isSelected = true }
                        val firstAnimator = ObjectAnimator.ofFloat(fragment.viewBinding?.d as ImageView?, "alpha", 1f, 0f).apply {
                            addListener(ButtonAnimationListener(fragment, 0))
                        }
                        val secondAnimator = ObjectAnimator.ofFloat(fragment.viewBinding?.f as ImageView?, "alpha", 1f, 0f).apply {
                            addListener(ButtonAnimationListener(fragment, 1))
                        }
                        // Both fades run together over the platform's short animation time, so
                        // they start and end at the same moment.
                        AnimatorSet().apply {
                            playTogether(firstAnimator, secondAnimator)
                            duration = fragment.resources
                                .getInteger(android.R.integer.config_shortAnimTime).toLong()
                        }.start()
                    } else {
                        fragment.viewBinding?.let { (it.b as ImageView).isSelected = false }
                        val firstAnimator = ObjectAnimator.ofFloat(fragment.viewBinding?.d as ImageView?, "alpha", 0f, 1f).apply {
                            addListener(ButtonAnimationListener(fragment, 2))
                        }
                        val secondAnimator = ObjectAnimator.ofFloat(fragment.viewBinding?.f as ImageView?, "alpha", 0f, 1f).apply {
                            addListener(ButtonAnimationListener(fragment, 3))
                        }
                        AnimatorSet().apply {
                            playTogether(firstAnimator, secondAnimator)
                            duration = fragment.resources
                                .getInteger(android.R.integer.config_shortAnimTime).toLong()
                        }.start()
                    }
                }
            }
        }
    }
}
