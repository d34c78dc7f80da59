/*
 * Builds a dialog that lets the user write a comment on the post passed in the fragment arguments.
 * onCreateView inflates the layout and looks up each required child view. It wraps them in a
 * binding object, which the OK handler receives together with the post. Cancel always goes to a
 * shared action handler. OK is wired only when a post argument is present; without one, the dialog
 * shows an error toast and closes itself.
 */
package app.social.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import app.callbacks2.ReportActionHandler
import app.intro.RatingActionHandler
import app.premium.SocialBadgeController
import whitelist.ClickListenerWrapper
import com.google.firebase.messaging.r_2
import javax.inject.Inject
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialPost

class CommentDialogFragment : BaseDialogFragment() {

    companion object {
        /**
         * Argument key under which callers store the post; SocialActionHandler uses it when it
         * opens this dialog.
         */
        const val PARAMETER_POST = "post"
    }

    @JvmField
    @Inject
    var userManager: SocialBadgeController? = null
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(2131558831, container, false)
        val cancelButton = view.requireChildView<Button>(2131362168)
        val okButton = view.requireChildView<Button>(2131362199)
        val commentField = view.requireChildView<EditText>(2131362483)
        val progressBar = view.requireChildView<ProgressBar>(2131363126)
        // The result is not kept, but the lookup still throws if the view is missing from the
        // layout.
        view.requireChildView<TextView>(2131363438)
        val root = view as ConstraintLayout
        val binding = r_2(root, cancelButton, okButton, commentField, progressBar)
        cancelButton.setOnClickListener(
            ClickListenerWrapper(RatingActionHandler(this, 17))
        )

        val post = arguments?.getParcelable<SocialPost>(PARAMETER_POST)

        // Without a post, the OK button gets no listener, so the dialog closes after the error
        // toast instead of staying open with a button that does nothing.
        if (post == null) {
            Toast.makeText(
                root.context.applicationContext,
                R.string.error_unknown,
                Toast.LENGTH_LONG
            ).show()
            dismiss()
        } else {
            okButton.setOnClickListener(
                ClickListenerWrapper(
                    ReportActionHandler(
                        this,
                        binding,
                        post,
                        3
                    )
                )
            )
        }
        return root
    }

    /** Looks up a required child view and fails the same way a generated view binding does. */
    private fun <T : View> View.requireChildView(id: Int): T =
        ViewBindings.findChildViewById<T>(this, id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
}
