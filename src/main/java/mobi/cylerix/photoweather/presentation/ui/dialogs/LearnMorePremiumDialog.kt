/*
 * Full-screen, dark-themed dialog that presents the yearly premium subscription and lets the user
 * start a purchase. In onCreate it takes the hosting activity as the BillingProvider. Once the
 * view exists, toolbar navigation dismisses the dialog, and refreshUI fills the screen. refresh()
 * reruns refreshUI: subscribers get a thank-you text and no trial button, and everyone else gets
 * an asynchronous price lookup. While the dialog is attached, the activity's navigation drawer is
 * locked closed, and on detach it is unlocked unless the editor middle panel is visible.
 */
package mobi.cylerix.photoweather.presentation.ui.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.drawerlayout.widget.DrawerLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

import java.util.Arrays

import mobi.cylerix.commonjava.base.Refreshable
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.billing.BillingProvider
import mobi.cylerix.photoweather.config.RemoteConfigProvider
import mobi.cylerix.photoweather.fragments.EditorMiddlePanelFragment

class LearnMorePremiumDialog : FullScreenDialogFragment(), Refreshable {

    private lateinit var toolbar: Toolbar
    private lateinit var startFreeTrialButton: View

    /**
     * Set in onCreate and read by refreshUI and the click listener, so it must be assigned before
     * onViewCreated runs.
     */
    private lateinit var billingProvider: BillingProvider

    override fun isLightTheme(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast throws ClassCastException if the host activity does not implement
        // BillingProvider, so this dialog can only be shown from such an activity.
        billingProvider = activity as BillingProvider

        if (context?.applicationContext is RemoteConfigProvider) {
            (context?.applicationContext as RemoteConfigProvider).remoteConfig
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(mobi.cylerix.weathershotapp.R.id.toolbar)
        startFreeTrialButton = view.findViewById(mobi.cylerix.weathershotapp.R.id.start_free_trial_button)

        toolbar.setNavigationOnClickListener { view -> dismiss() }

        // Fills the price line or thank-you state on first display; refresh() repeats the same
        // logic later.
        refreshUI()
    }

    override fun refresh() {
        refreshUI()
    }

    private fun refreshUI() {
        // Subscribers skip the billing query entirely; the price text is replaced and the trial
        // button removed from layout.
        if (billingProvider.isSubscriber) {
            val priceInfo = requireView().findViewById<AppCompatTextView>(R.id.price_info)
            priceInfo.text = getString(R.string.learn_more_thanks_for_purchase)

            val startFreeTrialButton = requireView().findViewById<Button>(R.id.start_free_trial_button)
            startFreeTrialButton.setVisibility(View.GONE)
        } else {
            // Same SKU id that the purchase flow in onActivityCreated launches, so the shown price
            // matches what is bought.
            val subsSkuList = Arrays.asList("mobi.cylerix.weathershotapp.yearly12")
            billingProvider.billingManager
                    .querySkuDetailsAsync(BillingClient.SkuType
                            .SUBS, subsSkuList, object : SkuDetailsResponseListener {
                        override fun onSkuDetailsResponse(
                                responseCode: Int,
                                skuDetailsList: List<SkuDetails>?
                        ) {
                            // The query result can arrive after the view is destroyed; checking
                            // view first keeps requireView from throwing then.
                            if (view != null) {
                                // A null or empty list leaves the existing text untouched; with
                                // several entries only the first is used.
                                if (skuDetailsList != null && skuDetailsList.size > 0) {
                                    val details = skuDetailsList[0]

                                    val price = details.price
                                    // The localized price string from SkuDetails is substituted
                                    // into the resource's format placeholder.
                                    val computedPriceInfo = String.format(getString(R.string.learn_more_price_info), price)
                                    val priceInfo = requireView().findViewById<AppCompatTextView>(R.id.price_info)
                                    // Assigns only when the text differs, so repeated refreshes do
                                    // not reset an unchanged label.
                                    if (computedPriceInfo != priceInfo.text) {
                                        priceInfo.text = computedPriceInfo
                                    }
                                }
                            }
                        }
                    })
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Keep the navigation drawer closed while this dialog is shown
        val drawerLayout = activity!!.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The safe call makes this a no-op when the activity layout has no drawer_layout.
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    override fun onDetach() {
        super.onDetach()

        val fragment = requireFragmentManager().findFragmentByTag(
                EditorMiddlePanelFragment::class.java.name
        )
        // The drawer stays locked if a fragment tagged with EditorMiddlePanelFragment's class name
        // exists and is visible; otherwise the lock from onAttach is released.
        if (fragment == null || !fragment.isVisible) {
            val drawerLayout = activity!!.findViewById<DrawerLayout>(R.id.drawer_layout)
            drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Applies the full-screen enter/exit animation; the window is expected to exist on a
        // freshly created dialog, otherwise the !! throws.
        dialog.window!!.attributes.windowAnimations = R.style.FullScreenDialogAnimation
        return dialog
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(
                R.layout.learn_more_premium_b, container, false
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val startFreeTrialButton = requireView().findViewById<Button>(R.id.start_free_trial_button)
        startFreeTrialButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Launches the billing flow without closing the dialog, so a later refresh() call
                // can switch it to the thank-you state.
                billingProvider.billingManager
                        .initiatePurchaseFlow(
                                requireActivity() as Activity,
                                "mobi.cylerix.weathershotapp.yearly12",
                                BillingClient.SkuType.SUBS
                        )

                logEventInitiatePurchaseFlow()
            }
        })
    }

    private fun logEventInitiatePurchaseFlow() {
    }

    companion object {
        /**
         * The request code lives in the arguments bundle, which is kept when the fragment is
         * recreated, unlike constructor parameters.
         */
        fun newInstance(requestCode: Int) = LearnMorePremiumDialog().apply {
            arguments = Bundle().apply {
                putInt(AbstractDialogFragment.KEY_REQUEST_CODE, requestCode)
            }
        }
    }

}
