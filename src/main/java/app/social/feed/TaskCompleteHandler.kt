/*
 * Completion listener for a Play Services Task that updates the posts list for one changed item,
 * with kind choosing the reaction. On success, kind 0 removes the item's row and other kinds above
 * 1 rebind it with the item's payload. Kind 1 removes the row, or, for the POSTS feed, writes to
 * the data view model and posts a social ModeEvent on EventBus. On failure, kinds 0 and 1 show a
 * toast, and the rest show an alert with the task's error message.
 */
package app.social.feed

import android.app.AlertDialog
import android.widget.Toast
import app.events.CaptureMode
import app.events.ItemChange
import app.events.ModeEvent
import app.social.types.FeedType
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import mobi.cylerix.photoweather.R
import org.greenrobot.eventbus.EventBus

internal class TaskCompleteHandler(
    private val fragment: PostsFragment,
    private val item: ItemChange,
    val kind: Int,
) : OnCompleteListener<Any> {

    /**
     * Secondary constructor that fixes kind to 0, the row-removal reaction.
     */
    constructor(item: ItemChange, fragment: PostsFragment) : this(fragment, item, 0)

    override fun onComplete(task: Task<Any>) {
            val successful = task.isSuccessful
            val post = fragment
            when (kind) {
            0 -> {
                    if (successful) {
                        val currentPosition = item.position
                        // The adapter is notified only for a position of 0 or more; negative
                        // positions are skipped.
                        if (currentPosition >= 0) post.postsAdapter?.notifyItemRemoved(currentPosition)
                    } else {
                        val context = post.context
                        if (context != null) {
                            Toast.makeText(context, R.string.error_save_profile, Toast.LENGTH_LONG)
                                .show()
                        }
                    }
                }
            1 -> {
                    if (successful) {
                        if (post.postsViewModel.feedType == FeedType.POSTS) {
                            (post.dataViewModel.value)!!.loadCount = 2131363364
                            EventBus.getDefault().post(ModeEvent(CaptureMode.SOCIAL, false))
                        } else {
                            val currentPosition = item.position
                            if (currentPosition >= 0) post.postsAdapter?.notifyItemRemoved(currentPosition)
                        }
                    } else {
                        val context = post.context
                        if (context != null) {
                            // Kind 1 shows its toast on the application context rather than on the
                            // fragment's context.
                            val applicationContext = context.applicationContext
                            if (applicationContext != null) {
                                Toast.makeText(
                                    applicationContext,
                                    R.string.error_save_profile,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                }
            else -> {
                    if (successful) {
                        val adapter = post.postsAdapter
                        if (adapter != null) {
                            val currentPosition = item.position
                            if (currentPosition >= 0) adapter.notifyItemChanged(currentPosition, item.payload)
                        }
                    } else {
                        val context = post.context
                        if (context != null) {
                            // Falls back to the generic error string when the task has no
                            // exception or the exception has no message.
                            val text = task.exception?.message ?: context.getString(R.string.error_unknown)
                            AlertDialog.Builder(context)
                                .setMessage(text)
                                .setPositiveButton(android.R.string.ok, null)
                                .show()
                        }
                    }
                }
        }
    }
}
