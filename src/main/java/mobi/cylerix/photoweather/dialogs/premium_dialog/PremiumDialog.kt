/*
 * Presents the premium offer screen, whose close button the remote config can show, hide or reveal
 * after a delay. onCreate reads optional extras from the arguments, stores them as result data and
 * fetches the remote config from the application. onViewCreated then looks up the buttons and
 * configures the toolbar menu, and onActivityCreated attaches the click handlers, so this
 * lifecycle order keeps the lateinit fields set before use. The trial button starts a subscription
 * purchase through the hosting activity, which must implement BillingProvider, while the
 * learn-more button reports RESULT_OK.
 */
package mobi.cylerix.photoweather.dialogs.premium_dialog

import android.os.Bundle
import androidx.core.graphics.drawable.DrawableCompat
import androidx.appcompat.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.billing.BillingProvider
import mobi.cylerix.photoweather.config.RemoteConfig
import mobi.cylerix.photoweather.config.RemoteConfigProvider
import mobi.cylerix.photoweather.presentation.ui.dialogs.AbstractDialogFragment
import mobi.cylerix.photoweather.presentation.ui.dialogs.DialogFragmentCallback

class PremiumDialog: AbstractDialogFragment() {
    /**
     * Set only when the application implements RemoteConfigProvider; onViewCreated reads it, so
     * without that provider it stays uninitialised.
     */
    lateinit var remoteConfig: RemoteConfig

    private lateinit var startFreeTrialButton: View
    private lateinit var learnMoreButton: View

    /**
     * Holds the delayed reveal posted on the toolbar so onStop can cancel it.
     */
    var showCloseButtonTask: Runnable? = null

    private var extras: Bundle? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        startFreeTrialButton.setOnClickListener {
            (activity as BillingProvider).billingManager.initiatePurchaseFlow(
                    requireActivity(),
                    "mobi.cylerix.weathershotapp.yearly12",
                    "subs"
            )

            logEventInitiatePurchaseFlow()

            // Dismisses without setting a result code, unlike the learn-more path.
            dismiss()
        }

        learnMoreButton.setOnClickListener {
            setResultCode(DialogFragmentCallback.RESULT_OK)

            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        extras = arguments!!.getBundle("extras")

        setStyle(
                STYLE_NORMAL,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
        )

        // The result data is created up front, so the extras are already part of it before any
        // button is pressed; with no extras the bundle stays empty.
        setData(Bundle().apply {
            extras?.let { putBundle("extras", it) }
        })

        if (context?.applicationContext is RemoteConfigProvider) {
            remoteConfig = (context?.applicationContext as RemoteConfigProvider).remoteConfig
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.dialog_premium_b,
            container, false
        )
    }

    override fun onStop() {
        super.onStop()

        // Cancels a pending reveal so the close button is not made visible after the dialog has
        // stopped.
        view!!.findViewById<Toolbar>(R.id.toolbar).removeCallbacks(
                showCloseButtonTask
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        startFreeTrialButton = view.findViewById(mobi.cylerix.weathershotapp.R.id.start_free_trial_button)
        learnMoreButton = view.findViewById(mobi.cylerix.weathershotapp.R.id.learn_more_button)

        // "visible" shows the close button, "delay_<millis>" shows it after a delay, anything else hides it
        val closeButtonVisibility = remoteConfig.getString(
                "premium_dialog_close_button_visibility"
        )

        this.view!!.findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { item ->
            return@setOnMenuItemClickListener when (item.itemId) {
                R.id.close_button -> {
                    dismiss()

                    true
                }

                else -> false
            }
        }

        // The click listener is registered first, then the menu is inflated; close_button only
        // exists after this inflation.
        this.view!!.findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_on_premium_dialog)

        this.view!!.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.close_button)?.let {
            DrawableCompat.setTint(it.icon, 0x89FFFFFF.toInt())

            when {
                closeButtonVisibility == "visible" -> {
                    it.isVisible = true
                }

                // Example: "delay_3000" hides the button now and posts a task that shows it 3000
                // ms later.
                closeButtonVisibility.startsWith("delay_") -> {
                    it.isVisible = false
                    
                    // Since the string starts with the prefix, indexOf returns 0 and the substring
                    // is everything after "delay_"; that remainder must parse as a Long.
                    val delay = closeButtonVisibility.substring(closeButtonVisibility.indexOf("delay_") + "delay_".length).toLong()

                    showCloseButtonTask = Runnable {
                        it.isVisible = true
                    }

                    this.view!!.findViewById<Toolbar>(R.id.toolbar).postDelayed(
                            showCloseButtonTask,
                            delay
                    )
                }

                else -> {
                    // Any other config value leaves the close button hidden.
                    it.isVisible = false
                }
            }
        }


    }

    private fun logEventInitiatePurchaseFlow() {
    }

    companion object {
        fun newInstance(requestCode: Int): PremiumDialog {
            val dialog = PremiumDialog().apply {
                arguments = Bundle().apply {
                    putInt(AbstractDialogFragment.KEY_REQUEST_CODE, requestCode)
                }
            }

            return dialog
        }

        fun newInstance(requestCode: Int, extras: Bundle): PremiumDialog {
            val dialog = PremiumDialog().apply {
                arguments = Bundle().apply {
                    putInt(AbstractDialogFragment.KEY_REQUEST_CODE, requestCode)
                    putBundle("extras", extras)
                }
            }

            return dialog
        }
    }
}
