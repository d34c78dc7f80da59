/*
 * Full-screen, non-cancelable onboarding dialog with a light theme: it inflates a themed layout,
 * feeds a ViewPager from GuidePagerAdapter with a CirclePageIndicator tracking it, and closes only
 * through its get-started button, which reports RESULT_OK. While it is shown the activity's drawer
 * is locked closed, from onActivityCreated until onDetach unlocks it. The request code given to
 * newInstance travels in the arguments bundle under AbstractDialogFragment's key.
 */
package mobi.cylerix.photoweather.guide

import android.graphics.PorterDuff
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import androidx.drawerlayout.widget.DrawerLayout
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import com.viewpagerindicator.CirclePageIndicator

import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.config.RemoteConfigProvider
import mobi.cylerix.photoweather.presentation.ui.dialogs.AbstractDialogFragment
import mobi.cylerix.photoweather.presentation.ui.dialogs.DialogFragmentCallback
import mobi.cylerix.photoweather.presentation.ui.dialogs.FullScreenDialogFragment

class OnBoardingTopUserBenefitsDialog : FullScreenDialogFragment() {

    companion object {
        /**
         * Arguments survive fragment recreation, so the request code is stored there rather than
         * in a field.
         */
        fun newInstance(requestCode: Int): OnBoardingTopUserBenefitsDialog {
            val f = OnBoardingTopUserBenefitsDialog()
            // Supply the request code as an argument.
            val args = Bundle()
            args.putInt(AbstractDialogFragment.KEY_REQUEST_CODE, requestCode)
            f.arguments = args
            return f
        }
    }

    override fun isLightTheme(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back press and outside taps cannot dismiss it, leaving the button as the only way out.
        isCancelable = false
        if (context?.applicationContext is RemoteConfigProvider) {
            (context?.applicationContext as RemoteConfigProvider).remoteConfig
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Cloning the inflater with a light fullscreen theme styles the layout regardless of the
        // host activity's theme.
        val styledInflater : LayoutInflater = inflater.cloneInContext(
            ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen))
        return styledInflater.inflate(R.layout.dialog_on_boarding_top_user_benefits,
            container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.get_started_button).setOnClickListener(getStartedButtonClickListener)
        requireView().findViewById<Button>(R.id.get_started_button).background.setColorFilter(0xFFFFFFFF.toInt(), PorterDuff.Mode.MULTIPLY)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // childFragmentManager scopes the page fragments to this dialog, so they are removed with
        // it.
        val guidePagerAdapter = GuidePagerAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = guidePagerAdapter
        requireView().findViewById<CirclePageIndicator>(R.id.view_pager_indicator).setViewPager(requireView().findViewById<ViewPager>(R.id.view_pager))

        // Opaque ARGB; the same value tints the content background and the button text.
        val backgroundColor = 0xFF008CFF.toInt()
        requireView().findViewById<FrameLayout>(R.id.my_content).setBackgroundColor(backgroundColor)
        requireView().findViewById<Button>(R.id.get_started_button).setTextColor(backgroundColor)

        // Null-safe lookup: if the activity has no drawer_layout, nothing is locked.
        val drawerLayout = activity?.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    private val getStartedButtonClickListener = View.OnClickListener {
        // The result code is set before dismiss so it is in place when the dialog closes.
        setResultCode(DialogFragmentCallback.RESULT_OK)
        dismiss()
    }

    override fun onDetach() {
        super.onDetach()
        val drawerLayout = activity!!.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }
}
