/*
 * Routes the completion of a Google Play services Task to one of several handlers, chosen by an
 * integer kind fixed at construction. The kind decides how the untyped target and argument are
 * cast, so whoever builds an instance must pass objects of the types that branch expects, or the
 * cast fails when the task completes. Results move from task.result into Firestore or Storage
 * snapshot types, then out to upload callbacks, view bindings, profile navigation or LiveData.
 */
package app.tasks2

import android.view.View
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Source
import app.activitylist.ActivityListFragment
import app.social.ui.SocialUserAdapter
import app.ui.FollowListFragment
import com.google.firebase.firestore.QuerySnapshot
import databinding.FollowListBinding
import app.data.Analytics
import com.google.firebase.storage.UploadTaskSnapshot
import mobi.cylerix.photoweather.R
import social.FileUploadCallback
import social.SocialImageUploader
import mobi.cylerix.photoweather.features.social.model.SocialUser
import app.camera.ui.HomeFragment2

/**
 * The instance keeps no state beyond these three values; target is the object acted on and
 * argument carries extra input, both reinterpreted per kind.
 */
class TaskCallback<T>(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val argument: Any?) : OnCompleteListener<T> {

    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: Task<T>) {
        // The other kinds' branches are in TaskCallbackParts.kt.
        when (kind) {
            // Storage upload completion for a FileUploadCallback target, with a
            // SocialImageUploader argument used only for its context.
            17 -> {
                val successful = task.isSuccessful
                val callback = target as FileUploadCallback
                if (successful) {
                    val snapshot = task.result as UploadTaskSnapshot?
                    val transferred = snapshot?.bytesTransferred ?: 0L
                    val size = snapshot?.metadata?.sizeBytes ?: 0L
                    // A successful task can still be treated as failed: a missing snapshot or
                    // metadata counts as 0 here, so 2048 transferred of 2048 bytes fetches the
                    // URL, while an unknown size reports an error.
                    if (transferred > 0L && size > 0L) {
                        // TaskCompleteListener kind 13 forwards the URL result to the callback.
                        (snapshot!!.storage.downloadUrl as Task<Any>).addOnCompleteListener(app.di.TaskCompleteListener(callback, 13))
                    } else {
                        val message = (argument as SocialImageUploader).context.getString(R.string.social_post_upload_failed)
                        callback.onFailure(IllegalStateException(message))
                    }
                } else {
                    // The task's exception is passed on as is, and it may be null.
                    callback.onFailure(task.exception)
                }
            }
            // Runs on any completion, whether the task succeeded or not.
            18 -> (target as HomeFragment2).signOut(argument as SocialUser)
            4 -> {
                val binding = target as FollowListBinding
                // The spinner is hidden before the outcome is checked, so a failed query leaves
                // the old adapter and no spinner.
                binding.progressBar.visibility = View.GONE
                val result = if (task.isSuccessful) task.result as QuerySnapshot? else null
                if (task.isSuccessful && result != null) {
                    val context = binding.root.context
                    val users = result.toObjects(SocialUser::class.java)
                    // The users are copied into a new ArrayList before they go to the adapter.
                    val adapter = SocialUserAdapter(context, ArrayList(users))
                    adapter.onUserClick = (argument as FollowListFragment).dataSource
                    binding.recyclerView.adapter = adapter
                }
            }
            8 -> {
                val fragment = target as ActivityListFragment
                val context = fragment.context
                if (context != null) {
                    // Here the argument is the source the document was read from.
                    Analytics.logEvent(context, "social_db_read_activity_list_element_tap", argument as Source, 1)
                }
                val view = fragment.view
                if (view != null) {
                    // Clears the tap highlight whatever the outcome.
                    view.foreground = null
                }
                val result = if (task.isSuccessful) task.result as DocumentSnapshot? else null
                if (result != null) {
                    val user = result.toObject(SocialUser::class.java)
                    // A profile opens only when the document exists and maps to a SocialUser.
                    if (user != null) {
                        val navigator = fragment.pagerAdapter
                        val repository = fragment.userManagerRepository
                        navigator.openProfile(user, repository.currentUser, true, fragment.dataViewModel.initProfileTab)
                    }
                }
            }
            15 -> {
                if (task.isSuccessful) {
                    val path = target as List<*>
                    // With target ["doc", "uploadPct"] the field "uploadPct" is read; with a
                    // one-element list it falls back to "progress".
                    val field = if (path.size > 1) path[1] as String else "progress"
                    // A missing document or a missing field posts 0, while a failed task posts
                    // nothing.
                    var progress = 0
                    val result = task.result as DocumentSnapshot?
                    if (result != null && result.exists()) {
                        val sameResult = task.result as DocumentSnapshot?
                        if (sameResult != null) {
                            val value = sameResult.getLong(field)
                            if (value != null) {
                                progress = value.toInt()
                            }
                        }
                    }
                    (argument as MutableLiveData<Int?>).value = progress
                }
            }
        }
    }
}
