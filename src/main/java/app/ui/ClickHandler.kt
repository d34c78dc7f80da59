package app.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import app.callbacks2.ActionDialogClickListener
import app.data.Analytics
import app.databinding.CommentInputBinding
import app.di.TaskCompleteListener as DiTaskCompleteListener
import app.events.PostSelection
import app.social.feed.PostActionCompleteListener
import app.social.feed.PostsFragment
import com.google.firebase.auth.FirebaseAuth

/**
 * Dialog button listener whose action is selected by [kind]; the meaning of [host]
 * and [arg1] depends on that kind.
 */
class ClickHandler(
    val kind: Int,
    val host: Any,
    val arg1: Any,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            // Kind 0: host must be a Context and arg1 an EditProfileDialog; a wrong type throws
            // ClassCastException when the button is clicked.
            0 -> {
                // The negative button shows a countdown; the positive one unlocks when it ends
                val ref = kotlin.jvm.internal.B_2(0)
                // This starts one above the first value shown, because each tick decrements before
                // drawing. For example, 11 becomes 10 on the first tick.
                ref.b = 11
                val dlg = AlertDialog.Builder(host as Context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(2131951941)
                    .setNegativeButton(ref.b.toString(), null)
                    .setNeutralButton(android.R.string.cancel, null)
                    .setPositiveButton(2131951942, ActionDialogClickListener(arg1 as EditProfileDialog, 6))
                    .show()
                // getButton returns the buttons only after show() has built the dialog, so these
                // lookups must come after it.
                val btn = dlg.getButton(AlertDialog.BUTTON_POSITIVE)
                btn.isEnabled = false
                val neg = dlg.getButton(AlertDialog.BUTTON_NEGATIVE)
                neg.isEnabled = false
                val timer = ResendCountdownTimer(ref, neg, btn)
                timer.start()
            }
            1 -> {
                // With no current user, nothing is requested and no listener is attached for arg1.
                val currentUser = (host as FirebaseAuth).f
                if (currentUser != null) {
                    val task = currentUser.E()
                    task?.addOnCompleteListener(DiTaskCompleteListener(arg1 as CommentInputBinding, 5))
                }
            }
            2 -> {
                com.batch.android.b0.a_2.M(
                    host as com.batch.android.b0.a_2,
                    arg1 as com.batch.android.d0.b,
                    dialog,
                    which
                )
            }
            else -> {
                // Any other kind deletes the selected post's document. host must be a
                // PostsFragment and arg1 a PostSelection.
                val fragment = host as PostsFragment
                val viewModel = fragment.getPostsViewModel()
                val selection = arg1 as PostSelection
                val post = selection.post
                val listener = PostActionCompleteListener(selection, fragment)
                val application = viewModel.a()
                Analytics.posts()
                    .document(post.id)
                    .delete()
                    .addOnCompleteListener(PostTaskListener(application, post, viewModel, listener, 3))
            }
        }
    }
}
