/*
 * Routes the completion of a Play services Task to whatever waits on it, picking a branch by an
 * integer kind and casting the untyped target and argument to the types that branch expects. Kind
 * 0 turns a finished transaction update into a Firestore Commit call and chains a kind 1
 * TaskCallback on the commit. So, for one transaction, kind 0 always runs before kind 1. The
 * credential branches hand success or failure to a view model through setResult. The social
 * branches read a user document or a query result and update a dialog, a fragment or a list.
 * Failures are passed on as the task's exception or shown, not thrown.
 */
package app.tasks2

// Moved aside from TaskCallback.kt: the branches whose classes are not built yet (Firestore commit internals,
// sign-in, profile, follow lists, uploads, featured posts). This file stays out of the build (build/left-out.txt);
// a branch goes back into onComplete once its classes build.

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import app.account.AuthTaskResult
import app.account.AuthTokens
import app.activitylist.ActivityListFragment
import app.analytics.Analytics
import app.async.AsyncExecutors
import app.async.AsyncQueue
import app.authui.CredentialError
import app.authui.CredentialStatus
import app.base.BaseActivity
import app.calls.MethodType
import app.camera.ui.HomeFragment2
import app.channel.ChannelContinuation
import app.checks.Checks
import app.commit.CommitContinuation
import app.credentials.AccountUser
import app.credentials.AuthTokenProvider
import app.db.CredentialCallback
import app.email.CredentialSignInViewModel
import app.email.EmailLinkViewModel
import app.email.EmailSendViewModel
import app.events.EventDispatcher
import app.idp.ProviderSignInViewModel
import app.keys.DocumentKey
import app.launch.ContextBlock
import app.listeners.UploadResultListener
import app.login.LoginFinishCallback
import app.marshal.ProtoMarshaller
import app.marshal.ProtoMarshallers
import app.mutations.Mutation
import app.mutations.VerifyMutation
import app.platform.AppInstance
import app.premium.SocialBadgeController
import app.protos.CommitRequest
import app.protos.CommitResponse
import app.protos.FirestoreGrpc
import app.providers.ProviderLookupViewModel
import app.remote.ChannelCallListener
import app.results.ResultContinuation
import app.retry.RetrySender
import app.rpc.MethodDescriptor
import app.shared.FragmentPlacesBinding
import app.shared.HomeArgs
import app.social.feed.CommentsAdapter
import app.social.feed.TaskCompleteHandler
import social.FileUploadCallback
import social.SocialImageUploader
import app.social.ui.SocialUserAdapter
import app.storage.StorageRunnable
import app.store.DocumentSnapshot
import app.store.EventCategory
import app.store.QueryResult
import app.tasks.TaskExecutors
import app.ui.EditProfileDialog
import app.ui.FollowListFragment
import app.ui.SocialLoginDialog
import app.ui.SocialLoginFragment
import app.userevents.UserEvent
import app.util2.AccountInfo
import app.util2.CredentialResults
import app.verification.VerificationTokenProvider
import com.facebook.login.LoginManager
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import core.coroutines.CoroutineBuilders
import core.coroutines.CoroutineDispatchers
import core.coroutines.CoroutineLauncher
import mobi.cylerix.photoweather.features.social.model.PostComment
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.photoweather.viewmodels.DataViewModel


//        when (kind) {
            0 -> {
                // Kind 0 runs when a transaction's update function has finished: task is that
                // function's outcome and argument is the transaction it wrote into.
                val runner = target as TaskExecutors
                val transaction = argument as Transaction
                if (!task.isSuccessful) {
                    // A failed update never reaches the commit, because the runner handles the
                    // update task's failure as it is.
                    runner.handleFailure(task)
                } else {
                    // The committed flag is set further down, before any request is built, so a
                    // second completion for the same transaction fails this check instead of
                    // committing twice.
                    Checks.checkState(!transaction.committed, "A transaction object cannot be used after its update callback has been invoked.")
                    val writeError = transaction.lastWriteError
                    val commitTask: Task<Any>
                    // A write error recorded during the update turns the commit into an already
                    // failed task. No request is sent, and the error reaches the kind 1 callback
                    // just like a server failure would.
                    if (writeError != null) {
                        commitTask = Tasks.forException(writeError)
                    } else {
                        // The keys start as every document read in the transaction, and removing
                        // each written key leaves those read but never written. Example: reads of
                        // a and b with a write to a leave only b, which gets one VerifyMutation.
                        val readKeys = transaction.readVersions.keys
                        val unwrittenKeys = HashSet(readKeys)
                        for (mutation in transaction.mutations as ArrayList<Mutation>) {
                            unwrittenKeys.remove(mutation.key)
                        }
                        // every document that was read but not written is verified on commit
                        for (key in unwrittenKeys as HashSet<DocumentKey>) {
                            val mutations = transaction.mutations
                            // Each VerifyMutation is appended after the user's mutations, so it is
                            // encoded after them in the request.
                            val precondition = transaction.precondition(key)
                            mutations.add(VerifyMutation(key, precondition))
                        }
                        // This is set before encoding and sending, so the transaction counts as
                        // used even if the call later fails.
                        transaction.committed = true
                        val datastore = transaction.datastore
                        val mutations = transaction.mutations
                        // Each change to the request goes through builder.c right after
                        // builder.o(). The database name is set first, then every mutation is
                        // added in list order.
                        val builder: com.google.protobuf.E_2 = CommitRequest.newBuilder()
                        val databaseName = datastore.serializer.databaseName as String
                        builder.o()
                        CommitRequest.setDatabase(builder.c as CommitRequest, databaseName)
                        for (mutation in mutations as ArrayList<Mutation>) {
                            val write = datastore.serializer.encodeMutation(mutation)
                            builder.o()
                            CommitRequest.addWrites(builder.c as CommitRequest, write)
                        }
                        val channel = datastore.channel
                        // the Commit method descriptor is created once and shared
                        var commitMethod = FirestoreGrpc.commitMethod
                        // The field is read once without a lock and again inside synchronized on
                        // the FirestoreGrpc class. Concurrent first commits therefore build only
                        // one descriptor, and later commits skip the lock entirely.
                        if (commitMethod == null) {
                            synchronized(FirestoreGrpc::class.java) {
                                commitMethod = FirestoreGrpc.commitMethod
                                if (commitMethod == null) {
                                    val methodType = MethodType.UNARY
                                    val fullMethodName = MethodDescriptor.generateFullMethodName("google.firestore.v1.Firestore", "Commit")
                                    val requestPrototype = CommitRequest.getDefaultInstance()
                                    val extensionRegistry: com.google.protobuf.x_2 = ProtoMarshallers.extensionRegistry
                                    val requestMarshaller = ProtoMarshaller(requestPrototype)
                                    val responsePrototype = CommitResponse.getDefaultInstance()
                                    val responseMarshaller = ProtoMarshaller(responsePrototype)
                                    // A unary descriptor for google.firestore.v1.Firestore/Commit,
                                    // marshalling through the default CommitRequest and
                                    // CommitResponse instances.
                                    commitMethod = MethodDescriptor(methodType, fullMethodName, requestMarshaller, responseMarshaller, true)
                                    FirestoreGrpc.commitMethod = commitMethod
                                }
                            }
                        }
                        // The request is built only after all writes are added. source is handed
                        // to the ChannelCallListener below, and its task is the only link from the
                        // call to commitTask.
                        val request = builder.m() as CommitRequest
                        val source = TaskCompletionSource<Any>()
                        // The call waits on the provider's channel task. ChannelContinuation with
                        // commitMethod runs on the provider's queue executor, and the listener
                        // runs on the channel's queue executor with source and request.
                        val callProvider = channel.callProvider
                        (callProvider.channelTask as Task<Any>).continueWithTask((callProvider.asyncQueue as AsyncQueue).executor, ChannelContinuation(23, callProvider, commitMethod))
                            .addOnCompleteListener(channel.asyncQueue.executor, ChannelCallListener(channel, source, request, 1))
                        // The call's outcome passes through CommitContinuation on the datastore's
                        // queue, then through ResultContinuation on a direct executor. The
                        // resulting task is what kind 1 receives.
                        commitTask = source.task.continueWith(datastore.asyncQueue.executor, CommitContinuation(datastore, 23))
                            .continueWithTask(AsyncExecutors.direct, ResultContinuation(7)) as Task<Any>
                    }
                    // Both paths end here, the early failure and the sent commit. A kind 1
                    // TaskCallback, holding this runner and the original update task, runs on the
                    // runner's queue executor.
                    commitTask.addOnCompleteListener((runner.asyncQueue as AsyncQueue).executor, TaskCallback(1, runner, task))
                }
            }
            1 -> {
                // Here task is the commit and argument is the update task. A successful commit
                // completes the runner with the value the update function returned; a failed
                // commit reports the commit's failure instead.
                val runner = target as TaskExecutors
                if (task.isSuccessful) {
                    (runner.completionSource as TaskCompletionSource<Any?>).setResult((argument as Task<*>).result)
                } else {
                    runner.handleFailure(task)
                }
            }
            2 -> {
                // Kind 2 wraps the lookup result and the email given as argument into AccountInfo,
                // with its other three fields left null.
                val viewModel: CredentialCallback = target as ProviderLookupViewModel
                if (task.isSuccessful) {
                    val result = task.result as String?
                    val email = argument as String?
                    viewModel.setResult(CredentialResults.success(AccountInfo(result, email, null, null, null)))
                } else {
                    viewModel.setResult(CredentialResults.failure(task.exception))
                }
            }
            3 -> {
                // Kind 3 checks a display name. One read is logged before the outcome is examined,
                // so failed reads are counted too.
                val source = EventCategory.DEFAULT
                val context = target as Context
                Analytics.logDatabaseRead(context, "social_db_read_user_existing_name", source, 1)
                val successful = task.isSuccessful
                val fragment = argument as SocialLoginFragment
                // Only an existing document stops the save. A failed read, a null snapshot or a
                // missing document all fall through, and the profile is saved as if the name were
                // free.
                if (successful) {
                    val result = task.result as DocumentSnapshot?
                    if (result != null && result.exists()) {
                        Toast.makeText(context, 2131952814, 1).show()
                        fragment.onNameUnavailable()
                        return
                    }
                }
                // A selected image takes the new-photo path. Otherwise the user's current photoUrl
                // is saved unchanged.
                if (fragment.selectedImage != null) {
                    fragment.saveWithNewPhoto()
                } else {
                    fragment.saveProfile(fragment.user.photoUrl)
                }
            }
            // 4 is in TaskCallback.kt.
            // Three outcomes follow. A null snapshot shows an error, a missing document starts the
            // new-profile step, and an existing document finishes the login.
            5 -> {
                // The dialog's context can be null. Then the read is not logged, but the result is
                // still handled.
                val dialog = target as SocialLoginDialog
                val context = dialog.context
                if (context != null) {
                    Analytics.logDatabaseRead(context, "social_db_read_user_log_in", EventCategory.DEFAULT, 1)
                }
                if (task.isSuccessful) {
                    val result = task.result as DocumentSnapshot?
                    if (result == null) {
                        dialog.setLoading(false)
                        val message = dialog.getString(2131952012)
                        dialog.showError(message, null)
                    } else if (!result.exists()) {
                        dialog.setLoading(false)
                        // For a missing document, the name prefill and page change happen only
                        // when this lifecycle check against STARTED passes. Otherwise the else
                        // branch below runs instead.
                        if ((dialog.lifecycle as androidx.lifecycle.y_2).d.a(androidx.lifecycle.n_2.STARTED)) {
                            val binding = dialog.binding
                            // binding is read and null-checked separately for the prefill and for
                            // the flipper, so each step is skipped on its own when binding is
                            // null.
                            if (binding != null) {
                                (binding.nameInput as EditText).setText((argument as AccountUser).info.displayName)
                            }
                            val flipperBinding = dialog.binding
                            if (flipperBinding != null) {
                                val viewFlipper = flipperBinding.flipper as ViewFlipper
                                // The animations are set after showNext, so they apply to later
                                // page changes and not to this one.
                                viewFlipper.showNext()
                                viewFlipper.setInAnimation(viewFlipper.context, 2130772032)
                                viewFlipper.setOutAnimation(viewFlipper.context, 2130772063)
                            }
                        } else {
                            // When the lifecycle check fails, a toast is shown if a context is
                            // attached. Then h() runs on the FirebaseAuth of the "social" instance
                            // and of the default app, and d() runs on LoginManager's instance and
                            // on googleClient.
                            val dialogContext = dialog.context
                            if (dialogContext != null) {
                                Toast.makeText(dialogContext.applicationContext, 2131952012, 1).show()
                            }
                            FirebaseAuth.getInstance(AppInstance.getInstance("social")).h()
                            FirebaseAuth.getInstance().h()
                            LoginManager.b_3.c().d()
                            dialog.googleClient.d()
                        }
                    } else {
                        // toObject can return null. In that case loading stops and the dialog
                        // stays open with no result.
                        val user = result.toObject(SocialUser::class.java) as SocialUser?
                        if (user != null) {
                            val bundle = Bundle()
                            bundle.putParcelable("user", user)
                            val dialogContext = dialog.context
                            if (dialogContext != null) {
                                // With a context, it is used both as BaseActivity and as
                                // ContextWrapper. LoginFinishCallback, carrying the user and the
                                // bundle with the user under "user", is launched in a coroutine on
                                // CoroutineDispatchers.dispatcher.
                                val activity = dialogContext as BaseActivity
                                val finishCallback = LoginFinishCallback(dialog, activity, user, bundle, 2)
                                val wrapper = dialogContext as ContextWrapper
                                CoroutineBuilders.launch(CoroutineLauncher.instance, CoroutineDispatchers.dispatcher, null, ContextBlock(wrapper, finishCallback, null), 2)
                            } else {
                                // Without a context, the result is stored on the dialog directly:
                                // the bundle with resultCode -1, the value of Activity.RESULT_OK.
                                // Then it is dismissed in a way that tolerates an already saved
                                // state.
                                dialog.setLoading(false)
                                dialog.resultData = bundle
                                dialog.resultCode = -1
                                dialog.dismissAllowingStateLoss()
                            }
                        } else {
                            dialog.setLoading(false)
                        }
                    }
                } else {
                    dialog.setLoading(false)
                    dialog.showError("Retrieving server info error", task.exception)
                }
            }
            /**
             * Kinds 6, 7 and 10 never look at the task's outcome and always act on their target.
             */
            6 -> (target as EditProfileDialog).onUserUpdated(argument as SocialUser)
            7 -> (target as com.google.firebase.messaging.g_2).a(argument as Intent)
            9 -> {
                // For kind 9, a failed read is only logged, under the SocialBadgeController class
                // name.
                if (task.isSuccessful) {
                    var user: SocialUser? = null
                    val result = task.result as DocumentSnapshot?
                    if (result != null && result.exists()) {
                        user = result.toObject(SocialUser::class.java) as SocialUser?
                    }
                    // A readable user updates the controller through HomeArgs. A missing or
                    // unreadable document instead runs h() on the "social" FirebaseAuth and stores
                    // the default instance's f in the argument's b. The default instance also gets
                    // h() when that value is non-null.
                    if (user != null) {
                        val repository = target as SocialBadgeController
                        val context = repository.context
                        repository.updateUser(HomeArgs(context, user))
                    } else {
                        FirebaseAuth.getInstance(AppInstance.getInstance("social")).h()
                        val firebaseUser = FirebaseAuth.getInstance().f
                        (argument as kotlin.jvm.internal.C_2).b = firebaseUser
                        if (firebaseUser != null) {
                            FirebaseAuth.getInstance().h()
                        }
                    }
                } else {
                    Log.e(SocialBadgeController::class.java.name, "Initialize fail", task.exception)
                }
            }
            10 -> {
                // The user is posted as a UserEvent first and then stored through
                // SocialBadgeController.storeUser, in that order.
                val dispatcher = EventDispatcher.getInstance()
                val user = target as SocialUser
                dispatcher.post(UserEvent(user))
                SocialBadgeController.storeUser(user)
            }
            11 -> {
                val viewModel: CredentialCallback = target as EmailLinkViewModel
                if (task.isSuccessful) {
                    // Every outcome here ends as a failure result. A non-empty argument gives
                    // CredentialError 10, a null or empty one gives 9, and a failed task gives 7.
                    if (!TextUtils.isEmpty(argument as String?)) {
                        viewModel.setResult(CredentialResults.failure(CredentialError(10)))
                    } else {
                        viewModel.setResult(CredentialResults.failure(CredentialError(9)))
                    }
                } else {
                    viewModel.setResult(CredentialResults.failure(CredentialError(7)))
                }
            }
            12 -> {
                val viewModel: CredentialCallback = target as EmailSendViewModel
                // On success the value passed on is the argument, not task.result.
                viewModel.setResult(if (task.isSuccessful) CredentialResults.success(argument as String?) else CredentialResults.failure(task.exception))
            }
            13 -> {
                val viewModel = target as CredentialSignInViewModel
                if (task.isSuccessful) {
                    // Only success goes on to handleCredential with the AuthTokens argument. On
                    // failure the task's exception is set directly.
                    viewModel.handleCredential(argument as AuthTokens)
                } else {
                    viewModel.setResult(CredentialResults.failure(task.exception))
                }
            }
            14 -> {
                val viewModel = target as ProviderSignInViewModel
                if (task.isSuccessful) {
                    // result may be null, and it is passed along with the CredentialStatus
                    // argument unchanged.
                    val result = task.result as AuthTaskResult?
                    viewModel.handleSignIn(argument as CredentialStatus, result)
                } else {
                    viewModel.setResult(CredentialResults.failure(task.exception))
                }
            }
            16 -> {
                val successful = task.isSuccessful
                val binding = argument as FragmentPlacesBinding
                // A successful query becomes PostComment objects in a new CommentsAdapter set on
                // the recycler view, while a null result leaves the list as it was. The progress
                // bar is set to 8, View.GONE, after either outcome.
                val context = target as Context?
                if (successful) {
                    val result = task.result as QueryResult?
                    val comments = result?.toObjects(PostComment::class.java)
                    if (comments != null) {
                        val adapter = CommentsAdapter(context!!)
                        adapter.submitList(comments)
                        (binding.recyclerView as RecyclerView).adapter = adapter
                    }
                } else {
                    Toast.makeText(context!!.applicationContext, 2131952015, 1).show()
                }
                (binding.progressBar as ProgressBar).visibility = 8
            }
            else -> {
                // Any other kind marks the SocialPost target as featured only on success. It then
                // always passes the task to the TaskCompleteHandler argument, whatever the
                // outcome.
                if (task.isSuccessful) {
                    (target as SocialPost).setFeatured(true)
                }
                (argument as TaskCompleteHandler).onComplete(task)
            }
