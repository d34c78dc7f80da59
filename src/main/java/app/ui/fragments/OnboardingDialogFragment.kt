/*
 * Shows a full-screen onboarding dialog that pages through fragments from OnboardingPagerAdapter,
 * with a circle indicator under the pager. onCreate colors the host activity's status bar and
 * makes the dialog non-cancelable. onCreateView checks the four required views in order and tints
 * the confirm button by API level. It then wires the pager and indicator and gives the frame and
 * the button text the same color as the status bar. The confirm button's ClickHandler of kind 0 is
 * what closes it with RESULT_OK.
 */
package app.ui.fragments

import android.graphics.BlendMode
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import callbacks.CallbackRegistry
import com.viewpagerindicator.CirclePageIndicator
import androidx.core.content.ContextCompat
import ee.FullscreenDialogFragment
import graphics.ColorFilterHelper
import mobi.cylerix.photoweather.R
import androidx.viewbinding.ViewBindings

class OnboardingDialogFragment : FullscreenDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getActivity is null while the fragment is not attached, and the window can also be null.
        // In either case the status bar color is skipped.
        val act = super.getActivity()
        if (act != null) {
            val window: Window? = act.getWindow()
            if (window != null) {
                window.setStatusBarColor(ContextCompat.getColor(act, R.color.onboarding_background))
            }
        }
        // Back presses and touches outside do not dismiss the dialog.
        setCancelable(false)
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflatedView = inflater.inflate(R.layout.dialog_onboarding, container, false)!!
        // missingId is updated before each lookup, so the exception names the first missing view.
        // For example, if buttonClose and confirm exist but pager does not, the message names
        // pager.
        var missingId = R.id.buttonClose
        val closeContainer = ViewBindings.findChildViewById<FrameLayout>(inflatedView, R.id.buttonClose)
        if (closeContainer != null) {
            missingId = R.id.confirm
            val confirmButton = ViewBindings.findChildViewById<Button>(inflatedView, R.id.confirm)
            if (confirmButton != null) {
                val frame = inflatedView as FrameLayout
                missingId = R.id.pager
                val pager = ViewBindings.findChildViewById<ViewPager>(inflatedView, R.id.pager)
                if (pager != null) {
                    missingId = R.id.indicator
                    val indicator = ViewBindings.findChildViewById<CirclePageIndicator>(inflatedView, R.id.indicator)
                    if (indicator != null) {
                        // The binding object is only created; the views are used directly below.
                        CallbackRegistry(frame, closeContainer, confirmButton, frame, pager, indicator)
                        // Kind 0 sets resultCode to RESULT_OK and dismisses.
                        confirmButton.setOnClickListener(ClickHandler(this, 0))
                        // On Q and later the tint comes from ColorFilterHelper's BlendMode filter,
                        // with prepare called first. Older versions take the PorterDuff overload,
                        // multiplying the button background by white.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            val backgroundDrawable = confirmButton.getBackground()
                            if (backgroundDrawable != null) {
                                ColorFilterHelper.prepare()
                                backgroundDrawable.setColorFilter(ColorFilterHelper.createFilter(BlendMode.MULTIPLY))
                            }
                        } else {
                            val backgroundDrawable = confirmButton.getBackground()
                            if (backgroundDrawable != null) {
                                backgroundDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
                            }
                        }
                        // The child fragment manager is used because the pages are fragments
                        // nested inside this dialog.
                        pager.setAdapter(OnboardingPagerAdapter(this.getChildFragmentManager()))
                        // setViewPager runs after setAdapter because CirclePageIndicator needs the
                        // pager to already have an adapter.
                        indicator.setViewPager(pager)
                        // This is the same color that onCreate gives the status bar, so the bar,
                        // the background and the button text match.
                        val secondaryColor = ContextCompat.getColor(frame.getContext(), R.color.onboarding_background)
                        frame.setBackgroundColor(secondaryColor)
                        confirmButton.setTextColor(secondaryColor)
                        return frame
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + inflatedView.resources.getResourceName(missingId))
    }

    override fun isLightTheme(): Boolean {
        return true
    }

    companion object {
        public fun newInstance(): OnboardingDialogFragment {
            return OnboardingDialogFragment()
        }
    }
}
