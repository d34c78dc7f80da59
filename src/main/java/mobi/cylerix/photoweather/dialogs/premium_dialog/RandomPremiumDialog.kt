/*
 * Presents a premium offer whose header images, title, title colour and message come from one
 * variant chosen at random from a JSON list in the app assets. onCreate parses the list and stores
 * the pick in data. onViewCreated passes it to loadData to fill the inflated layout, and
 * onActivityCreated wires the buttons, so data is always set before the view uses it. The trial
 * button starts a subscription purchase through the hosting BillingProvider activity, and the
 * learn-more button reports RESULT_OK.
 */
package mobi.cylerix.photoweather.dialogs.premium_dialog

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader

import java.io.InputStreamReader
import java.util.Random

import mobi.cylerix.commonjava.graphics.Color
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.billing.BillingProvider
import mobi.cylerix.photoweather.dialogs.premium_dialog.data.Variant
import mobi.cylerix.photoweather.presentation.ui.dialogs.AbstractDialogFragment
import mobi.cylerix.photoweather.presentation.ui.dialogs.DialogFragmentCallback

import com.example.app.processors.StringAttributeProcessor

class RandomPremiumDialog: AbstractDialogFragment() {
    private val random = Random()

    /**
     * Chosen once per fragment instance in onCreate; recreating the fragment parses the file and
     * picks again.
     */
    lateinit var data: Variant

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view!!.findViewById<Button>(R.id.start_free_trial_button).setOnClickListener {
            (activity as BillingProvider).billingManager.initiatePurchaseFlow(requireActivity(), "mobi.cylerix.weathershotapp.yearly12", "subs")

            logEventInitiatePurchaseFlow()
            logEventRandomPremiumDialogInitiatePurchaseFlow()

            dismiss()
        }

        view!!.findViewById<Button>(R.id.learn_more_button).setOnClickListener {
            // Only this button sets a result code before dismissing; the trial button dismisses
            // without one.
            setResultCode(DialogFragmentCallback.RESULT_OK)

            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(
            STYLE_NORMAL,
            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
        )

        val gson = GsonBuilder().create()

        // The TypeToken carries the array element type to Gson at runtime.
        val variantsType = object : TypeToken<Array<Variant?>>() {}.type

        // Pick one of the bundled dialog variants at random
        val variants = gson.fromJson<Array<Variant>>(
                JsonReader(InputStreamReader(requireContext().assets.open("dialog_premium/variants.json"))),
                variantsType
        )

        // nextInt returns an index from 0 up to size minus one, e.g. 0, 1 or 2 for three variants;
        // the list must not be empty.
        data = variants[random.nextInt(variants.size)]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
                R.layout.dialog_premium_new,
                container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadData(data)
    }

    private fun loadData(data: Variant) {
        Glide.with(requireContext())
            .load("file:///android_asset/" + data.background)
            .into(view!!.findViewById<View>(R.id.header_background) as ImageView)

        // The foreground image is optional; with no src the header_src view keeps whatever the
        // layout gives it.
        if (data.src != null) {
            Glide.with(requireContext())
                .load("file:///android_asset/" + data.src)
                .into(view!!.findViewById<View>(R.id.header_src) as ImageView)
        }

        // handleValue writes each value the processor passes it into the TextView as plain text.
        object : StringAttributeProcessor<TextView>() {
            override fun handleValue(value: String, view: TextView) {
                view.text = value
            }
        }.process(
                data.title, view!!.findViewById(R.id.title)
        )

        view!!.findViewById<AppCompatTextView>(R.id.title).setTextColor(
                Color.parseColorOrDefault(data.titleTextColor, 0xFF000000.toInt())
        )

        object : StringAttributeProcessor<TextView>() {
            override fun handleValue(value: String, view: TextView) {
                view.text = value
            }
        }.process(
                data.message, view!!.findViewById(R.id.message)
        )
    }

    private fun logEventInitiatePurchaseFlow() {
    }

    private fun logEventRandomPremiumDialogInitiatePurchaseFlow() {
    }

    companion object {
        fun newInstance(requestCode: Int): RandomPremiumDialog {
            val dialog = RandomPremiumDialog().apply {
                arguments = Bundle().apply {
                    putInt(AbstractDialogFragment.KEY_REQUEST_CODE, requestCode)
                }
            }

            return dialog
        }
    }
}
