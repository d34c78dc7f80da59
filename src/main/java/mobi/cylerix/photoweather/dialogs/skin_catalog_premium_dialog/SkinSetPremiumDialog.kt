/*
 * Shows a premium-access offer for one skin set, chosen by an index passed in the fragment
 * arguments. newInstance stores the request code and index. onCreate reads the index back and
 * takes the repository from the application. onViewCreated loads the set's header images and fills
 * the title and message. onActivityCreated wires the two buttons: one starts a subscription
 * purchase through the host activity, the other records an OK result code, and both dismiss the
 * dialog.
 */
package mobi.cylerix.photoweather.dialogs.skin_catalog_premium_dialog

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.appcompat.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import com.bumptech.glide.Glide

import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.billing.BillingProvider
import mobi.cylerix.photoweather.data.repository.skinsets.SkinSetsRepository
import mobi.cylerix.photoweather.data.repository.skinsets.SkinSetsRepositoryProvider
import mobi.cylerix.photoweather.presentation.ui.dialogs.AbstractDialogFragment
import mobi.cylerix.photoweather.presentation.ui.dialogs.DialogFragmentCallback

import org.apache.commons.lang3.text.WordUtils

class SkinSetPremiumDialog : AbstractDialogFragment() {

    lateinit var skinSetsRepository: SkinSetsRepository

    var skinSetId: Int = 0

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The host activity must implement BillingProvider, or this cast throws when the button is
        // tapped.
        view!!.findViewById<Button>(R.id.start_free_trial_button).setOnClickListener {
            (activity as BillingProvider).billingManager.initiatePurchaseFlow(
                requireActivity(),
                "mobi.cylerix.weathershotapp.yearly12",
                "subs"
            )
            logEventInitiatePurchaseFlow()
            dismiss()
        }

        // The result code is set before dismiss so that it is already recorded when the dialog
        // closes.
        view!!.findViewById<Button>(R.id.learn_more_button).setOnClickListener {
            this@SkinSetPremiumDialog.setResultCode(DialogFragmentCallback.RESULT_OK)
            dismiss()
        }
    }

    private fun logEventInitiatePurchaseFlow() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(
            DialogFragment.STYLE_NORMAL,
            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
        )

        // If the arguments or the key are missing, the index falls back to 0, so the first skin
        // set is shown.
        skinSetId = arguments?.getInt(KEY__SKIN_SET_ID, 0) ?: 0

        // The application object must implement SkinSetsRepositoryProvider. This runs in onCreate,
        // before onViewCreated reads the lateinit field.
        skinSetsRepository =
                (requireContext().applicationContext as SkinSetsRepositoryProvider).skinSetsRepository
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.skin_set_dialog_premium, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val skinSet = skinSetsRepository.getSkinSetByIndex(skinSetId)

        skinSet.header?.let { header ->
            Glide.with(view)
                .load("file:///android_asset/${header.background}")
                .into(this.view!!.findViewById(R.id.header_background) as ImageView)

            Glide.with(view)
                .load("file:///android_asset/${header.src}")
                .into(this.view!!.findViewById(R.id.header_src) as ImageView)
        }

        val title = this.view!!.findViewById<AppCompatTextView>(R.id.title)
        title.text = getString(R.string.enjoy_unlimited_access)

        // Capitalizes the first letter of each whitespace-separated word, e.g. "dark ocean"
        // becomes "Dark Ocean".
        val formattedSkinSetName = WordUtils.capitalize(skinSet.name)

        val message = this.view!!.findViewById<AppCompatTextView>(R.id.message)
        message.text = String.format(
            getString(R.string.skin_set_premium_dialog_message),
            formattedSkinSetName
        )
    }

    companion object {

        private const val KEY__SKIN_SET_ID = "skin_set_id"

        /**
         * Both values go into the arguments Bundle, which survives fragment recreation, unlike
         * plain fields.
         */
        fun newInstance(requestCode: Int, skinSetId: Int) = SkinSetPremiumDialog().apply {
            val args = Bundle()
            args.putInt(AbstractDialogFragment.KEY_REQUEST_CODE, requestCode)
            args.putInt(KEY__SKIN_SET_ID, skinSetId)
            arguments = args
        }
    }
}
