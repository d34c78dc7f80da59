/*
 * Completion callback for the post-edit write: it always restores the dialog UI, then either
 * re-enables the buttons and shows a failure toast, or copies the new description and tags into
 * the post and returns it, with its list position, as the dialog result before dismissing.
 */
package app.social.feed

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialPost
import layouts.WeatherRepository
import app.work.LoadingDialog
import app.data.Analytics
import com.google.firebase.firestore.Source

class PostEditCompleteListener(
    val rootView: View,
    val binding: WeatherRepository,
    val dialog: EditPostDialogFragment,
    val loadingDialog: LoadingDialog,
    val post: SocialPost,
    val description: String,
    val tags: ArrayList<String>
) : OnCompleteListener<Void> {

    override fun onComplete(update: Task<Void>): Unit {
        // Logged for every completion, whether the write succeeded or failed.
        Analytics.logEvent(rootView.context, "social_db_write_post_edit", Source.DEFAULT, 1)

        binding.progressBar.visibility = View.GONE
        dialog.isCancelable = true
        loadingDialog.finish()

        // On failure the post object is left unchanged and the dialog stays open so the user can
        // retry.
        if (!update.isSuccessful) {
            val saveButton = binding.saveButton
            saveButton.isEnabled = true
            saveButton.alpha = 1f
            val cancelButton = binding.cancelButton
            cancelButton.isEnabled = true
            cancelButton.alpha = 1f

            val context = dialog.context
            // The dialog may already be detached, in which case no toast is shown.
            if (context == null) return

            Toast.makeText(context, R.string.post_edit_failure, Toast.LENGTH_LONG).show()
            return
        }

        // The post is changed in place only after a successful write, so it always matches what
        // was stored.
        post.description = description
        post.tags = tags

        val data = Bundle()
        data.putParcelable("post", post)
        // -1 means the dialog was opened without a list position, and the key is then left out of
        // the result.
        val itemPosition = dialog.arguments?.getInt("listPosition", -1) ?: -1
        if (itemPosition >= 0) {
            data.putInt("listPosition", itemPosition)
        }

        dialog.resultData = data
        dialog.resultCode = Activity.RESULT_OK
        dialog.dismiss()
    }
}
