/*
 * Submits a report from one of two dialogs. Kind 4 takes the user path in reportUser, and any
 * other kind takes the post path in invoke; binding, dialog and item are cast to that path's
 * types. Both paths add the signed-in uid to the document's flags array, store the reason under
 * flagReasons keyed by that uid, and dismiss the dialog once the write completes. Every early exit
 * returns Unit and leaves the dialog open.
 */
package app.callbacks2

import android.view.View
import android.widget.RadioButton
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import app.databinding.ReportUserDialogFragmentBinding
import app.data.Analytics
import app.social.feed.ReportPostDialogFragment
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.Source
import dialogviews.ReportDialogBinding
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.features.social.model.SocialUser

/**
 * The submit button of a report dialog (kind 2: a post, 4: a user): flags the post for the signed-in user with the chosen
 * reason (the typed one for "other"), then tells the list and closes the dialog.
 */
class ReportActionHandler(
    private val binding: Any,
    private val dialog: DialogFragment,
    private val item: Any?,
    private val kind: Int
) : (View) -> Any? {
    override fun invoke(view: View): Any? {
        // The uid comes from the Firebase app named "social". With no signed-in user, nothing
        // happens.
        val uid = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser?.uid ?: return Unit
        if (kind == 4) return reportUser(view, uid)
        val binding = binding as ReportDialogBinding
        val dialog = dialog as ReportPostDialogFragment
        // A missing item or no checked reason returns silently, with no toast.
        val post = item as SocialPost? ?: return Unit
        val checked = binding.reasonGroup.findViewById<RadioButton>(binding.reasonGroup.checkedRadioButtonId) ?: return Unit
        // For example, picking radio_reason_6 with "spam" typed stores "spam"; any other choice
        // stores the button's label.
        val reason = if (checked.id == R.id.radio_reason_6) binding.reasonInput.text.toString() else checked.text.toString()
        binding.progressBar.visibility = View.VISIBLE
        val context = view.context.applicationContext
        // arrayUnion keeps a repeat report from the same uid from duplicating it in flags. For uid
        // "u1", the reason goes to "flagReasons.u1" and replaces any earlier reason.
        Analytics.posts().document(post.id)
            .update(mapOf("flags" to FieldValue.arrayUnion(uid), "flagReasons.$uid" to reason))
            .addOnCompleteListener { task ->
                Analytics.logEvent(context, "social_db_write_flag_new", Source.DEFAULT, 1)
                // The progress bar is hidden and the dialog dismissed on both outcomes. onConfirm
                // runs only on success.
                binding.progressBar.visibility = View.GONE
                if (task.isSuccessful) {
                    Toast.makeText(context, R.string.social_post_reported_info_message, Toast.LENGTH_LONG).show()
                    dialog.onConfirm?.invoke()
                } else {
                    Toast.makeText(context, R.string.error_message, Toast.LENGTH_LONG).show()
                }
                dialog.dismissAllowingStateLoss()
            }
        return Unit
    }

    /** Kind 4 (ReportUserDialogFragment): flags the user the same way, with the checked reason (the typed one for "other"). */
    private fun reportUser(view: View, uid: String): Any? {
        // This path shows no progress bar and no success toast; only a failure is reported.
        val binding = binding as ReportUserDialogFragmentBinding
        val user = item as SocialUser? ?: return Unit
        val checked = binding.radioGroupReports.findViewById<RadioButton>(binding.radioGroupReports.checkedRadioButtonId) ?: return Unit
        val reason = if (checked.id == R.id.reasonOther) binding.editTextReason.text.toString() else checked.text.toString()
        val context = view.context.applicationContext
        Analytics.users().document(user.id)
            .update(mapOf("flags" to FieldValue.arrayUnion(uid), "flagReasons.$uid" to reason))
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) Toast.makeText(context, R.string.error_message, Toast.LENGTH_LONG).show()
                dialog.dismissAllowingStateLoss()
            }
        return Unit
    }
}
