/*
 * Full-screen, light-themed onboarding dialog that offers the yearly premium subscription and
 * always reports RESULT_OK when it closes. onCreate takes the hosting activity as the
 * BillingProvider. onViewCreated sets up a toolbar with a skip menu and starts an asynchronous
 * query that writes the subscription price into the price text. refresh() dismisses the dialog
 * once the user is a subscriber, and otherwise repeats the price query. The trial button starts
 * the purchase flow and closes the dialog at once. Every exit runs through onDismiss, which
 * records the result code.
 */
package mobi.cylerix.photoweather.presentation.ui.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

import java.util.Arrays

import mobi.cylerix.commonjava.base.Refreshable
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.billing.BillingProvider
import mobi.cylerix.photoweather.config.RemoteConfigProvider

class OnBoardingPremiumDialog : FullScreenDialogFragment(), Refreshable {

    private lateinit var toolbar: Toolbar
    private lateinit var startFreeTrialButton: View

    /**
     * Cached in onCreate; refresh() uses this field while other paths re-cast activity directly.
     */
    private lateinit var billingProvider: BillingProvider

    override fun isLightTheme(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast throws ClassCastException unless the host activity implements BillingProvider.
        billingProvider = activity as BillingProvider

        if (context?.applicationContext is RemoteConfigProvider) {
            (context?.applicationContext as RemoteConfigProvider).remoteConfig
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(mobi.cylerix.weathershotapp.R.id.toolbar)
        startFreeTrialButton = view.findViewById(mobi.cylerix.weathershotapp.R.id.start_free_trial_button)

        toolbar.inflateMenu(R.menu.menu_on_boarding_premium_dialog)
        // Only the skip item is consumed here by dismissing; any other item falls through to the
        // fragment's default handling.
        toolbar.setOnMenuItemClickListener { item -> if (item.itemId == R.id.skip) {
            dismiss()
            true
        } else {
            super.onOptionsItemSelected(item)
        } }

        // The price is queried here regardless of subscription state, so it shows on first
        // display; only refresh() checks isSubscriber.
        val subsSkuList = Arrays.asList("mobi.cylerix.weathershotapp.yearly12")
        (activity as BillingProvider).billingManager
                .querySkuDetailsAsync(BillingClient.SkuType
                        .SUBS, subsSkuList, object : SkuDetailsResponseListener {
                    override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: List<SkuDetails>?) {
                        // The callback may arrive after the view is gone; a null view skips the
                        // update so requireView cannot throw.
                        if (this@OnBoardingPremiumDialog.view != null) {
                            // A null or empty result leaves the price text as laid out; only the
                            // first SKU entry is used.
                            if (skuDetailsList != null && skuDetailsList.size > 0) {
                                val details = skuDetailsList[0]

                                val price = details.price
                                val computedPriceInfo = String.format(getString(R.string.on_boarding_premium_price_info), price)
                                val priceInfo = requireView().findViewById<TextView>(R.id.price_info)
                                // Skips the assignment when the formatted text is already shown.
                                if (computedPriceInfo != priceInfo.text) {
                                    priceInfo.text = computedPriceInfo
                                }
                            }
                        }
                    }
                })
    }

    override fun refresh() {
        // After detach, activity is null and fails this check, so a late refresh() does nothing.
        if (activity is BillingProvider) {
            if ((activity as BillingProvider).isSubscriber) {
                // A subscriber has no reason to see the offer; dismissing also triggers onDismiss
                // and its RESULT_OK.
                dismiss()
            } else {
                val subsSkuList = Arrays.asList("mobi.cylerix.weathershotapp.yearly12")
                // Same SKU and formatting as the query in onViewCreated, so the label stays
                // consistent across refreshes.
                billingProvider.billingManager
                        .querySkuDetailsAsync(BillingClient.SkuType
                                .SUBS, subsSkuList, object : SkuDetailsResponseListener {
                            override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: List<SkuDetails>?) {
                                if (view != null) {
                                    if (skuDetailsList != null && skuDetailsList.size > 0) {
                                        val details = skuDetailsList[0]

                                        val price = details.price
                                        val computedPriceInfo = String.format(getString(R.string.on_boarding_premium_price_info), price)
                                        val priceInfo = requireView().findViewById<TextView>(R.id.price_info)
                                        if (computedPriceInfo != priceInfo.text) {
                                            priceInfo.text = computedPriceInfo
                                        }
                                    }
                                }
                            }
                        })
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.attributes.windowAnimations = R.style.FullScreenDialogAnimation
        return dialog
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
                R.layout.on_boarding_premium_b, container, false
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Uses the button field assigned in onViewCreated, which runs before onActivityCreated, so
        // the lateinit is initialized here.
        startFreeTrialButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (activity is BillingProvider) {
                    (activity as BillingProvider).billingManager
                            .initiatePurchaseFlow(
                                    requireActivity() as Activity,
                                    "mobi.cylerix.weathershotapp.yearly12",
                                    BillingClient.SkuType.SUBS
                            )

                    logEventInitiatePurchaseFlow()

                    // The dialog closes right after the flow is launched; the purchase outcome is
                    // not awaited here.
                    dismiss()
                }

            }
        })
    }

    private fun logEventInitiatePurchaseFlow() {
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // Every dismissal path (skip, trial button, subscriber refresh or system dismissal) sets
        // RESULT_OK, so the result code does not show whether a purchase was started.
        setResultCode(DialogFragmentCallback.RESULT_OK)

        super.onDismiss(dialog)
    }

    companion object {
        /**
         * The request code is kept in the arguments bundle, which is retained when the fragment is
         * recreated.
         */
        fun newInstance(requestCode: Int) = OnBoardingPremiumDialog().apply {
            arguments = Bundle().apply {
                putInt(AbstractDialogFragment.KEY_REQUEST_CODE, requestCode)
            }
        }
    }

}
