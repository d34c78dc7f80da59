/*
 * Handles the back key for three kinds of dialog fragment, and the mode given at construction
 * picks which type the owner is cast to. Mode 0 forwards the press to
 * BackPressDialogFragment.handleBackPress. Mode 1 moves a placed image back to the centre of its
 * view in PhotoPreviewDialogFragment. Any other mode steps SocialLoginDialog back out of its
 * button group or its form. Each branch acts only on the ACTION_DOWN of KEYCODE_BACK and returns
 * true only when it handled the press, so in every other case the dialog handles the key itself.
 * The owner must match the mode, or the cast throws ClassCastException.
 */
package app.ui

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import ee.CallbackDialogFragment
import com.google.firebase.FirebaseApp
import com.facebook.login.LoginManager
import com.google.firebase.auth.FirebaseAuth
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.DraggableBitmapView

class BackKeyListener(
    @JvmField val owner: CallbackDialogFragment,
    @JvmField val mode: Int,
) : DialogInterface.OnKeyListener {

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        return when (mode) {
            0 -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                    (owner as BackPressDialogFragment).handleBackPress()
                    return true
                }
                false
            }
            1 -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                    val bitmapView = ((owner as PhotoPreviewDialogFragment).binding
                        ?.bitmapView as DraggableBitmapView?)
                    val bimap = bitmapView?.bitmap
                    // The reset needs a view, a bitmap and isPlaced all present; otherwise false
                    // is returned and the dialog handles the key.
                    return if (bitmapView != null && bimap != null && bitmapView.isPlaced) {
                        bitmapView.bitmapRect.apply {
                            set(0f, 0f, bimap.width.toFloat(),
                                bimap.height.toFloat())
                            // Centres the bitmap-sized rect in the view. For example, a 200x100
                            // bitmap in a 1000x600 view is offset by (400, 250), which gives a
                            // rect from 400,250 to 600,350.
                            offset(bitmapView.measuredWidth / 2f - bimap.width / 2f,
                                bitmapView.measuredHeight / 2f - bimap.height / 2f)
                        }
                        // With isPlaced cleared, a second back press finds nothing to reset and
                        // returns false.
                        bitmapView.isPlaced = false
                        bitmapView.invalidate()
                        true
                    } else false
                }
                false
            }
            else -> {
                var result = false
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                    with(owner as SocialLoginDialog) {
                        // On the button group, back flips to the previous child, then calls d() on
                        // the LoginManager instance and on googleClient, and h() on the
                        // FirebaseAuth of both the "social" FirebaseApp and the default app.
                        if (binding?.viewFlipper?.currentView?.id == R.id.group_buttons) {
                            binding?.viewFlipper?.apply {
                                showPrevious()
                                setInAnimation(context, R.anim.slide_in_left)
                                setOutAnimation(context, R.anim.slide_out_right)
                            }
                            LoginManager.b_3.c().d()
                            googleClient.d()
                            with(FirebaseAuth.getInstance(FirebaseApp.getInstance("social"))) {
                                h()
                            }
                            with(FirebaseAuth.getInstance()) {
                                h()
                            }
                            result = true
                        } else if (binding?.fieldLayout?.visibility ?: View.GONE == View.VISIBLE) {
                            binding?.firstField?.text = null
                            binding?.secondField?.text = null
                            binding?.thirdField?.text = null
                            binding?.formLayout?.visibility = View.GONE
                            binding?.fieldLayout?.visibility = View.GONE
                            binding?.primaryButtons?.visibility = View.VISIBLE
                            binding?.secondaryButtons?.visibility = View.VISIBLE
                            binding?.actionButton?.setText(R.string.signin)
                            result = true
                        }
                    }
                }
                result
            }
        }
    }
}
