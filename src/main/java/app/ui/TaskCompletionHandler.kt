/*
 * Handles the completion of several Play Services tasks in one listener, choosing the branch by
 * mode. It saves a new social profile after a username lookup, bridges a storage task through a
 * continuation into a TaskCompletionSource, stores e-mail link sign-in data before reporting to
 * the sender, or finishes a post deletion. The four untyped fields hold whatever each branch
 * needs, and each branch casts them to its own types. Nothing here is shared between calls, and
 * any follow-up work is handed to new listeners.
 */
package app.ui

import account.AccountUser
import accountimpl.AccountUserImpl
import analytics.DbUsageTracker
import android.app.Application
import android.content.Context
import android.view.View
import android.widget.Toast
import appinstances.AppInstance
import authresult.AuthResource
import authsupport.FailureCallback
import bindings.LoginFormBinding
import callbacks.SuccessCallback
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.StorageTask
import docstore.DataSource
import docstore.StoredDocument
import docstore.TransactionAction
import emaillink.EmailLinkSender
import events.EventDispatcher
import feeds.FeedType
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.viewmodels.PostsViewModel
import postactions.DeleteCompletionListener
import postcleanup.PostMediaRemover
import socialevents.UserPostsChangedEvent
import usersetup.ProfileSaveListener

/**
 * Completion listener shared by several tasks; [mode] selects the work:
 * 0 creates the social profile after the name check, 1 forwards a storage continuation,
 * 2 stores the e-mail link data, any other value finishes a post deletion.
 */
class TaskCompletionHandler : OnCompleteListener<Any> {
    val mode: Int
    /**
     * Each branch casts these fields to its own types, so a caller that passes the wrong objects
     * for its mode gets a ClassCastException inside onComplete.
     */
    val source: Any?
    val extra: Any?
    val detail: Any?
    val target: Any?

    constructor(sender: EmailLinkSender, email: String, sessionId: String, anonymousUserId: String) {
        // Fixes mode 2 and stores the e-mail in extra, the session id in detail and the anonymous
        // user id in target, which is the layout the mode 2 branch reads.
        mode = 2
        source = sender
        extra = email
        detail = sessionId
        target = anonymousUserId
    }

    /**
     * The parameter order (source, detail, target, extra, mode) differs from the field order, so
     * callers must follow this list.
     */
    constructor(source: Any?, detail: Any?, target: Any?, extra: Any?, mode: Int) {
        this.mode = mode
        this.source = source
        this.detail = detail
        this.target = target
        this.extra = extra
    }

    override fun onComplete(task: Task<Any>) {
        val dataSource = DataSource.DEFAULT
        when (mode) {
            0 -> {
                val binding = source as LoginFormBinding
                val root: View = binding.rootLayout
                DbUsageTracker.track(root.context, "social_db_read_user_existing_name", dataSource, 1)
                val dialog = detail as SocialLoginDialog
                // A failed lookup skips the check and goes on to create the profile, just as a
                // missing document does.
                if (task.isSuccessful) {
                    val result = task.result as StoredDocument?
                    if (result != null && result.exists()) {
                        // The name is taken, so the button is enabled again and the progress
                        // indicator is hidden before leaving.
                        Toast.makeText(root.context, R.string.social_user_exists, Toast.LENGTH_LONG).show()
                        binding.usernameButton.isEnabled = true
                        dialog.setProgressVisible(false)
                        return
                    }
                }
                val isPremium = dialog.billingRepository.signUnSignGplayLicenseContainer()
                val currentTimeMillis = System.currentTimeMillis()
                val user = target as AccountUser
                val info = (user as AccountUserImpl).info
                val displayName = extra as String
                // A new profile starts with zero posts, empty follower and following lists,
                // consent set to true and the current time as its last edit.
                val map: MutableMap<String, Any?> = mutableMapOf(
                    "id" to info.uid,
                    "displayName" to displayName,
                    "email" to info.email,
                    "photoUrl" to user.getPhotoUrl()?.toString(),
                    "termsConsentGiven" to true,
                    "postsCount" to 0,
                    "followersIds" to emptyList<String>(),
                    "followingIds" to emptyList<String>(),
                    "isPremium" to isPremium,
                    "lastEditTimestamp" to currentTimeMillis
                )
                val messagingToken = dialog.messagingToken
                // The token is only added when known, so the field is missing rather than null
                // otherwise.
                if (messagingToken != null) {
                    map["messagingToken"] = messagingToken
                }
                // A null access value is stored as 0L.
                map["premiumExpirationTimestamp"] = (dialog.billingRepository.accessModel.value as Long?) ?: 0L
                // The transaction runs on the Firestore of the app instance named "social", and
                // ProfileSaveListener receives its outcome.
                FirebaseFirestore.getInstance(AppInstance.getInstance("social")).runTransaction(TransactionAction(user, map, displayName, 19))
                    .addOnCompleteListener(ProfileSaveListener(binding, dialog, user, 9))
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val continuation = detail as Continuation<Any?, Task<Any?>?>
                @Suppress("UNCHECKED_CAST")
                val completionSource = target as TaskCompletionSource<Any?>
                val storageTask = source as StorageTask<*>
                // The continuation runs on the finished storage task; any exception it throws ends
                // the bridged task instead of escaping.
                val resultTask: Task<Any?>? = try {
                    @Suppress("UNCHECKED_CAST")
                    continuation.then(storageTask as Task<Any?>)
                } catch (e: RuntimeExecutionException) {
                    // The cause is unwrapped so the bridged task fails with the original
                    // exception; a cause that is not an Exception falls back to the wrapper.
                    val cause = e.cause
                    if (cause is Exception) {
                        completionSource.setException(cause)
                        return
                    }
                    completionSource.setException(e)
                    return
                } catch (e: Exception) {
                    completionSource.setException(e)
                    return
                }
                // Completing a TaskCompletionSource that has already finished throws, so
                // forwarding is skipped when the bridged task is already done.
                if (!completionSource.task.isComplete) {
                    if (resultTask == null) {
                        completionSource.setException(NullPointerException("Continuation returned null"))
                    } else {
                        // Success and failure are forwarded through callbacks, while a cancelled
                        // result cancels the token source instead of completing the bridged task
                        // directly.
                        resultTask.addOnSuccessListener(SuccessCallback(completionSource, 12))
                        resultTask.addOnFailureListener(FailureCallback(completionSource, 5))
                        val cancellationSource = extra as CancellationTokenSource
                        resultTask.addOnCanceledListener { cancellationSource.cancel() }
                    }
                }
            }
            2 -> {
                val sender = source as EmailLinkSender
                if (task.isSuccessful) {
                    val context: Context = sender.getAppContext()
                    val email = extra as String
                    Preconditions.checkNotNull(email)
                    // The preferences file and keys written here are the ones e-mail link sign-in
                    // reads later; apply updates memory at once and writes to disk in the
                    // background.
                    val editor = context.getSharedPreferences("com.firebase.ui.auth.util.data.EmailLinkPersistenceManager",
                        Context.MODE_PRIVATE).edit()
                    editor.putString("com.firebase.ui.auth.data.client.email", email)
                    editor.putString("com.firebase.ui.auth.data.client.auid", target as String)
                    editor.putString("com.firebase.ui.auth.data.client.sid", detail as String)
                    editor.apply()
                    // Success is reported only after the data is stored.
                    sender.setResult(AuthResource.success(email))
                } else {
                    sender.setResult(AuthResource.failure(task.exception))
                }
            }
            else -> {
                val application = source as Application
                // The post's media is removed and the write is counted before the outcome is
                // checked, so both happen even when the delete failed.
                val remover = PostMediaRemover(application)
                val post = detail as SocialPost
                remover.remove(post.id, post.imageUrl, post.imageInternalId, post.deleteKey)
                DbUsageTracker.track(application, "social_db_write_post_delete", dataSource, 1)
                // The caller's DeleteCompletionListener is called last with the same task,
                // whatever the outcome.
                if (task.isSuccessful) {
                    val model = target as PostsViewModel
                    val owner = model.currentUser
                    // The event is posted only when the model shows the posts feed and the deleted
                    // post belongs to the current user.
                    if (owner != null && model.feedType == FeedType.POSTS && post.userId == owner.id) {
                        EventDispatcher.getDefault().post(UserPostsChangedEvent(owner))
                    }
                }
                (extra as DeleteCompletionListener).onComplete(task)
            }
        }
    }
}
