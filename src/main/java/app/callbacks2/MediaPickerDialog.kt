package app.callbacks2

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import androidx.fragment.app.FragmentManager
import databinding.DialogMediaPickerBinding
import views.ViewFinder

/**
 * Non-cancelable dialog whose views are bound into DialogMediaPickerBinding; its two buttons share
 * one listener type, told apart by index 0 and 1: going premium and watching a rewarded ad.
 */
class MediaPickerDialog : DialogFragment() {
    @JvmField
    var binding: DialogMediaPickerBinding? = null
    @JvmField
    var onPremiumClick: (() -> Unit)? = null
    @JvmField
    var onRewardClick: (() -> Unit)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and touches outside do not dismiss this dialog.
        setCancelable(false)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val win: Window? = dialog?.window
        // Clears the window's default background so only the inflated layout shows.
        win?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The fragment attaches the returned view itself, so attaching here would add it twice.
        val view = inflater.inflate(2131558843, container, /* attachToRoot = */ false)
        // Every required child is looked up in turn; the id of a missing one is reported below.
        var id = 2131362131
        val frame = ViewFinder.findChildViewById(2131362131, view) as FrameLayout?
        if (frame != null) {
            id = 2131362760
            if (ViewFinder.findChildViewById(2131362760, view) as AppCompatImageView? != null) {
                id = 2131363190
                val button = ViewFinder.findChildViewById(2131363190, view) as MaterialButton?
                if (button != null) {
                    id = 2131363336
                    val button1 = ViewFinder.findChildViewById(2131363336, view) as MaterialButton?
                    if (button1 != null) {
                        id = 2131363396
                        // Both text views are only checked for presence; the binding does not keep
                        // them.
                        if (ViewFinder.findChildViewById(2131363396, view) as TextView? != null) {
                            id = 2131363401
                            if (ViewFinder.findChildViewById(2131363401, view) as TextView? != null) {
                                // The layout root must be a ConstraintLayout, or this cast throws.
                                val root = view as ConstraintLayout
                                binding = DialogMediaPickerBinding(root, frame, button, button1)
                                return root
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * The binding and its views are valid only between onCreateView and here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        onPremiumClick = null
        onRewardClick = null
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no binding, neither button gets a listener.
        binding
            ?.let { it.button as MaterialButton }
            ?.setOnClickListener(
                DialogButtonListener(
                    this,
                    0
                )
            )
        binding
            ?.let { it.button1 as MaterialButton }
            ?.setOnClickListener(
                DialogButtonListener(
                    this,
                    1
                )
            )
    }

    companion object {
        /** Shows the dialog unless the state is saved or one is already shown; null when not shown. */
        fun showIfPossible(fragmentManager: FragmentManager): MediaPickerDialog? {
            val tag = MediaPickerDialog::class.java.name
            if (fragmentManager.isStateSaved || fragmentManager.findFragmentByTag(tag) != null) return null
            return MediaPickerDialog().also { it.show(fragmentManager, tag) }
        }
    }
}
