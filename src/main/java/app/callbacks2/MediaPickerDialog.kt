/*
 * Builds a non-cancelable, titleless dialog from a layout and hands its two button clicks to
 * DialogButtonListener. onCreateView inflates the layout, checks that six child views exist, and
 * stores a binding that keeps the frame and both buttons, or throws if a child is missing.
 * onViewCreated then wires each button to a listener that gets this dialog and an index. The
 * public callback fields and the binding live only as long as the view, since onDestroyView clears
 * all three.
 */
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
import mobi.cylerix.photoweather.R
import androidx.viewbinding.ViewBindings

/**
 * Non-cancelable dialog whose views are bound into DialogMediaPickerBinding; its two buttons share
 * one listener type, told apart by index 0 and 1: going premium and watching a rewarded ad.
 */
class MediaPickerDialog : DialogFragment() {
    @JvmField
    var binding: DialogMediaPickerBinding? = null
    /**
     * Both callbacks are cleared in onDestroyView, so a caller must set them again if the view is
     * recreated.
     */
    @JvmField
    var onPremiumClick: (() -> Unit)? = null
    @JvmField
    var onRewardClick: (() -> Unit)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // A DialogFragment creates its dialog before onCreateView, so the window is normally
        // available here. The transparent drawable lets only the inflated layout's own background
        // show.
        val win: Window? = dialog?.window
        win?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // attachToRoot is false because the DialogFragment adds the returned view to the dialog
        // itself.
        val view = inflater.inflate(R.layout.dialog_media_picker, container, /* attachToRoot = */ false)
        // Every required child is looked up in turn; the id of a missing one is reported below.
        var id = R.id.mediaPickerFrame
        val frame = ViewBindings.findChildViewById<FrameLayout>(view, R.id.mediaPickerFrame)
        if (frame != null) {
            id = R.id.mediaPickerImage
            // The image, title and message are only checked for presence. The binding keeps just
            // the frame and the two buttons.
            if (ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.mediaPickerImage) != null) {
                id = R.id.premiumButton
                val premiumButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.premiumButton)
                if (premiumButton != null) {
                    id = R.id.rewardButton
                    val rewardButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.rewardButton)
                    if (rewardButton != null) {
                        id = R.id.mediaPickerTitle
                        if (ViewBindings.findChildViewById<TextView>(view, R.id.mediaPickerTitle) != null) {
                            id = R.id.mediaPickerMessage
                            if (ViewBindings.findChildViewById<TextView>(view, R.id.mediaPickerMessage) != null) {
                                // Assumes the layout root is a ConstraintLayout. Any other root
                                // type makes this cast throw ClassCastException.
                                val root = view as ConstraintLayout
                                binding = DialogMediaPickerBinding(root, frame, premiumButton, rewardButton)
                                return root
                            }
                        }
                    }
                }
            }
        }
        // id still holds the last lookup attempted. For example, if the frame, image and premium
        // button are found but rewardButton is not, the message names rewardButton.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onPremiumClick = null
        onRewardClick = null
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after onCreateView, so binding is normally set here. The null-safe chain skips
        // wiring if it is not.
        binding
            ?.let { it.premiumButton }
            ?.setOnClickListener(
                DialogButtonListener(
                    this,
                    0
                )
            )
        binding
            ?.let { it.rewardButton }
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
            // isStateSaved is checked because show commits a fragment transaction, which throws
            // once state is saved. The class-name tag lookup stops a second copy from being shown
            // while one is attached.
            if (fragmentManager.isStateSaved || fragmentManager.findFragmentByTag(tag) != null) return null
            return MediaPickerDialog().also { it.show(fragmentManager, tag) }
        }
    }
}
