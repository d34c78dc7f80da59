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
import app.tasks.EglState
import app.camera.ui.VoidActionHandler
import mirinor.PickerAdapter
import views.ViewFinder

/**
 * Non-cancelable dialog whose views are bound into EglState; its two buttons share one listener
 * type, told apart by index 0 and 1.
 */
class MediaPickerDialog : DialogFragment() {
    @JvmField
    var binding: EglState? = null
    @JvmField
    var viewModel: VoidActionHandler? = null
    @JvmField
    var adapter: PickerAdapter? = null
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
        val frame = ViewFinder.findChildView(2131362131, view) as FrameLayout?
        if (frame != null) {
            id = 2131362760
            if (ViewFinder.findChildView(2131362760, view) as AppCompatImageView? != null) {
                id = 2131363190
                val button = ViewFinder.findChildView(2131363190, view) as MaterialButton?
                if (button != null) {
                    id = 2131363336
                    val button1 = ViewFinder.findChildView(2131363336, view) as MaterialButton?
                    if (button1 != null) {
                        id = 2131363396
                        // Both text views are only checked for presence; the binding does not keep
                        // them.
                        if (ViewFinder.findChildView(2131363396, view) as TextView? != null) {
                            id = 2131363401
                            if (ViewFinder.findChildView(2131363401, view) as TextView? != null) {
                                // The layout root must be a ConstraintLayout, or this cast throws.
                                val root = view as ConstraintLayout
                                binding = EglState(root, frame, button, button1)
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
        viewModel = null
        adapter = null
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

    companion object
}
