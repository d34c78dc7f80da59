/*
 * Lets the user edit a text and an RGB colour, and returns both through CallbackDialogFragment's
 * result. onCreateView inflates the binding. onActivityCreated reads the id and starting colour
 * from saved state or arguments, then wires three seek bars that rebuild the colour and tint the
 * preview text. OK packs id, text and colour into resultData before dismissing.
 * onSaveInstanceState keeps title, message and colour for recreation, and onDestroyView clears the
 * binding, so later null-safe calls do nothing.
 */
package ee

import android.app.Activity
import android.widget.SeekBar
import databinding.ColorPickerBinding
import whitelist.ClickListenerWrapper
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import mobi.cylerix.photoweather.R

class ColorPickerDialog : CallbackDialogFragment() {

    /**
     * Read from the id argument and sent back unchanged under "id" in the result.
     */
    var colorId = 0
    /**
     * Title and message are set on the instance by the caller and are used only when saved state
     * has no value for them.
     */
    var message: CharSequence? = null
    var title: String? = null
    /**
     * Packed ARGB colour. The sliders rebuild it with full alpha.
     */
    var color = 0

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        colorId = arguments?.getInt("id", 0) ?: 0
        // Saved state is read before arguments, so slider edits survive recreation.
        color =
            if (savedInstanceState != null) {
                savedInstanceState.getInt("color")
            } else {
                arguments?.getInt("editColor", 0) ?: 0
            }
        // A color of 0 means there is nothing to edit. The theme's primary color is shown,
        // the sliders are hidden and get no listener. Fully transparent black is
        // also 0.
        if (color == 0) {
            color = resources.getColor(R.color.colorPrimary, activity?.theme)
            binding?.slidersView?.visibility = View.GONE
        } else {
            val listener = object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Color.rgb always sets alpha to 255, so a translucent starting colour becomes
                    // opaque once a bar moves. A null binding contributes 0 for that channel.
                    color = Color.rgb(binding?.redBar?.progress ?: 0, binding?.greenBar?.progress ?: 0, binding?.blueBar?.progress ?: 0)
                    binding?.previewView?.setTextColor(color)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            }
            // Each bar gets its progress before its own listener, so filling the bars does not
            // call onProgressChanged. For example, 0xFF3366CC sets red 51, green 102 and blue 204.
            binding?.redBar?.progress = Color.red(color)
            binding?.redBar?.setOnSeekBarChangeListener(listener)
            binding?.greenBar?.progress = Color.green(color)
            binding?.greenBar?.setOnSeekBarChangeListener(listener)
            binding?.blueBar?.progress = Color.blue(color)
            binding?.blueBar?.setOnSeekBarChangeListener(listener)
        }
        binding?.previewView?.setTextColor(color)
        binding?.titleView?.text = savedInstanceState?.getString("title") ?: title
        binding?.textInput?.setText(savedInstanceState?.getString("message") ?: message)
        binding?.okButton?.setOnClickListener(ClickListenerWrapper {
            // The typed text and the colour go back to the caller under the sticker's id.
            resultCode = Activity.RESULT_OK
            resultData = Bundle().apply {
                putInt("id", colorId)
                putString("text", binding?.textInput?.text?.toString())
                putInt("color", color)
            }
            dismiss()
        })
        // Cancel leaves resultCode at its default of 0, the value of Activity.RESULT_CANCELED, and
        // resultData at null.
        binding?.cancelButton?.setOnClickListener { dismiss() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val newBinding = ColorPickerBinding.inflate(inflater, container, false)
        binding = newBinding
        return newBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Сохраняем состояние
        outState.putString("title", binding?.titleView?.text?.toString())
        outState.putString("message", binding?.textInput?.text?.toString())
        // The colour is stored only when the dialog was opened with a non-zero editColor.
        // Otherwise 0 is saved, so a recreated dialog returns to primary colour with hidden
        // sliders.
        outState.putInt("color", if ((arguments?.getInt("editColor", 0) ?: 0) != 0) color else 0)
    }

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: ColorPickerBinding? = null

    companion object
}
