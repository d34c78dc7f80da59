/*
 * Reacts to a finished Task for several screens, choosing a branch by kind and casting target to
 * the object that branch serves. Each branch reads task.isSuccessful, task.result or
 * task.exception and then updates that object. The branches cover Remote Config activation and
 * listeners, Smart Lock credential retrieval and saving, the report dialog, sign-in results in the
 * login dialog and fragment, a comment-update toast and a document query, and some simply hand off
 * to other code. A kind that does not match the target's type ends in ClassCastException at the
 * first cast.
 */
package app.di

// Moved aside from TaskCompleteListener.kt: the branches of this merged listener for sign-in (Smart Lock credentials, auth results), Remote Config activation internals, Firestore queries, uploads and Firebase Messaging internals; they wait for those screens' classes. This file stays out of the build
// (build/left-out.txt).

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.PostDialogClickListener
import app.ui.ReportDialogFragment
import app.ui.SignOutClickListener
import app.ui.SocialLoginDialog
import app.ui.SocialLoginFragment
import app.util2.CredentialResults
import app.util2.ResolvableStatusError
import binding.CommentInputBinding
import smartlock.SmartLockCallback
import errors.CredentialError
import dialogs.AlertDialogBuilder
import credentials.CredentialViewModel
import configclient.ConfigContinuation
import remoteconfig.RemoteConfigHelper
import social.FileUploadCallback
import documents.QueryResult
import documents.DocumentSnapshot
import auth.AuthException
import authresult.AuthResponse
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse
import com.google.android.gms.auth.api.credentials.CredentialRequestResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.B_2
import com.google.firebase.messaging.z_2
import java.util.concurrent.ScheduledFuture
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.features.social.model.SocialUser

//     when (kind) {
            1 -> {
                Log.d("RemoteConfig", "fetch: complete")
                if (task.isSuccessful) {
                    val remoteConfig = (target as RemoteConfigHelper).remoteConfig
                    val firstTask = remoteConfig.primaryStore.get()
                    val secondTask = remoteConfig.secondaryStore.get()
                    // Activation waits until both stores' get() tasks have finished, whether they
                    // succeeded or not, and then runs on the Remote Config executor.
                    Tasks.whenAllComplete(firstTask, secondTask)
                            .continueWithTask(remoteConfig.executor, ConfigContinuation(remoteConfig, firstTask, secondTask, 0))
                }
                // The listeners are told after every fetch, failed ones included, and the loop
                // does not wait for the activation chain started above.
                for (remoteConfigFragment in (target as RemoteConfigHelper).fetchedValues) {
                    remoteConfigFragment.onValuesFetched()
                }
            }
            2 -> {
                val smartLockCallback = target as SmartLockCallback
                try {
                    // getResult rethrows the task's failure as an ApiException.
                    // ResolvableApiException is a subclass, so its catch must stay before the
                    // plain ApiException one or it would never be reached.
                    val credential = ((task
                            .getResult(ApiException::class.java) as CredentialRequestResponse).b as CredentialRequestResult)
                            .credential
                    smartLockCallback.onCredentialRetrieved(credential)
                } catch (exception: ResolvableApiException) {
                    // Only RESOLUTION_REQUIRED is passed on as a failure, wrapped with code 101.
                    // Any other status code on a resolvable exception ends in
                    // onCredentialUnavailable, as a plain ApiException does.
                    if (exception.statusCode == CommonStatusCodes.RESOLUTION_REQUIRED) {
                        smartLockCallback.onCredentialResult(CredentialResults.forFailure(ResolvableStatusError(
                                101,
                                exception.status.d)))
                    } else {
                        smartLockCallback.onCredentialUnavailable()
                    }
                } catch (exception: ApiException) {
                    smartLockCallback.onCredentialUnavailable()
                }

            }
            3 -> {
                val reportDialogFragment = target as ReportDialogFragment
                // resultCode is set before dismiss(), so it already holds RESULT_OK while the
                // dismissal runs.
                if (task.isSuccessful) {
                    reportDialogFragment.resultCode = Activity.RESULT_OK
                    reportDialogFragment.dismiss()
                } else {
                    // reportBinding is read and null-checked again for each of the four view
                    // changes, so a null binding just skips that change. uploadConfig is
                    // re-enabled and shown, uploadCallback is shown and settingsStore is hidden.
                    val binding = reportDialogFragment.reportBinding
                    if (binding != null) {
                        binding.uploadConfig.isEnabled = true
                    }
                    val reportBinding = reportDialogFragment.reportBinding
                    if (reportBinding != null) {
                        reportBinding.uploadCallback.visibility = View.VISIBLE
                    }
                    val reportBinding2 = reportDialogFragment.reportBinding
                    if (reportBinding2 != null) {
                        reportBinding2.uploadConfig.visibility = View.VISIBLE
                    }
                    val reportBinding3 = reportDialogFragment.reportBinding
                    if (reportBinding3 != null) {
                        reportBinding3.settingsStore.visibility = View.GONE
                    }
                    val builder = AlertDialog.Builder(reportDialogFragment.requireContext())
                            .setTitle(android.R.string.dialog_alert_title)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                    val exception2 = task.exception
                    // Falls back to report_failed when there is no exception or the exception has
                    // no message.
                    val string2 = exception2?.message ?: reportDialogFragment.getString(R.string.report_failed)
                    builder.setMessage(string2)
                            .setPositiveButton(android.R.string.ok, null).show()
                }
            }
            4 -> {
                val socialLoginDialog = target as SocialLoginDialog
                // Loading is switched on first for every outcome, and only the failure paths
                // switch it off. After success it stays on, and a success with no result or no
                // user does nothing more.
                socialLoginDialog.setLoading(true)
                if (task.isSuccessful) {
                    val taskResult = task.result
                    if (taskResult != null) {
                        val currentUser = (taskResult as AuthResponse).currentUser
                        if (currentUser != null) {
                            socialLoginDialog.handleCurrentUser(currentUser)
                        }
                    }
                } else {
                    val exception3 = task.exception
                    // An AuthException shows the restricted-region dialog, and only while a
                    // context is available; its OK button runs SignOutClickListener with 0. Any
                    // other failure goes through showError.
                    if (exception3 is AuthException) {
                        socialLoginDialog.setLoading(false)
                        val context = socialLoginDialog.context
                        if (context != null) {
                            val builder2 = AlertDialogBuilder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                            builder2.setTitle(android.R.string.dialog_alert_title)
                            builder2.setMessage(R.string.social_restricted_region_description)
                            builder2.setPositiveButton(android.R.string.ok, SignOutClickListener(socialLoginDialog, 0)).show()
                        }
                    } else {
                        socialLoginDialog.showError("Apple login error", task.exception)
                        socialLoginDialog.setLoading(false)
                    }
                }
            }
            5 -> {
                val binding2 = target as CommentInputBinding
                // The root must be a ConstraintLayout for this cast. The long toast uses the
                // application context, and its string depends on whether the task succeeded.
                val contextRef = (binding2.root as ConstraintLayout).context.applicationContext
                val toastMessg = if (task.isSuccessful) R.string.comment_update_success else R.string.comment_update_fail
                Toast.makeText(contextRef, toastMessg, Toast.LENGTH_LONG).show()
            }
            6 -> {
                val socialLoginFragment = target as SocialLoginFragment
                if (task.isSuccessful) {
                    // On success the profile, when present, is passed to reauthenticate. Unlike
                    // kind 4, this fragment keeps no loading state.
                    val user = (task.result as AuthResponse).profile
                    if (user != null) {
                        socialLoginFragment.reauthenticate(user)
                    }
                } else {
                    val exception4 = task.exception
                    // This follows the same split as kind 4, but the dialog's button uses
                    // PostDialogClickListener with 1 and other failures go to logError.
                    if (exception4 is AuthException) {
                        val context2 = socialLoginFragment.context
                        if (context2 != null) {
                            val builder3 = AlertDialogBuilder(context2, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                            builder3.setTitle(android.R.string.dialog_alert_title)
                            builder3.setMessage(R.string.social_restricted_region_description)
                            builder3.setPositiveButton(android.R.string.ok, PostDialogClickListener(socialLoginFragment, 1)).show()
                        }
                    } else {
                        socialLoginFragment.logError("Apple login error", task.exception)
                    }
                }
            }
            7 -> z_2.b(target as Intent)
            8 -> {
                (target as B_2).b.trySetResult(null)
            }
            9 -> {
                val future = target as ScheduledFuture<*>
                // cancel(false) stops the future if it has not started yet and lets a running one
                // finish without interruption.
                future.cancel(false)
            }
            10 -> {
                // This is the only branch that leaves the method early, right after handing the
                // task to SocialPost.handleTaskResult.
                SocialPost.handleTaskResult(target as Function1<Task<*>, Unit>, task)
                return
            }
            11 -> {
                if (task.isSuccessful) {
                    val map = HashMap<String, String>()
                    val socialUser = target as SocialUser
                    // Each success replaces the user's map with a new empty one before the result
                    // is read, so paths from an earlier query do not survive; a failure leaves the
                    // old map in place.
                    socialUser.postsOriginalFiles = map
                    val taskResult3 = task.result as QueryResult?
                    if (taskResult3 != null) {
                        val arrayList = ArrayList<DocumentSnapshot>()
                        for (documentSnapshot in taskResult3.documents()) {
                            if (documentSnapshot.isValid) {
                                arrayList.add(documentSnapshot)
                            }
                        }
                        for (documentSnapshot2 in arrayList) {
                            var postsOriginalFiles = socialUser.postsOriginalFiles
                            // The map is checked again on every pass and recreated if
                            // postsOriginalFiles has become null in the meantime.
                            if (postsOriginalFiles == null) {
                                postsOriginalFiles = HashMap<String, String>()
                                socialUser.postsOriginalFiles = postsOriginalFiles
                            }
                            val stringField = documentSnapshot2.getStringField("localImagePath")
                            // A document without a localImagePath string is skipped, and the
                            // others map their document path to that string. Two snapshots at the
                            // same path keep the later value. For example, valid documents at P
                            // with "a.jpg" and at Q with no field give {P: "a.jpg"}.
                            if (stringField != null) {
                                val path = documentSnapshot2.reference.key.path()
                                postsOriginalFiles.put(path, stringField)
                            }
                        }
                    }
                }
            }
            12 -> {
                val viewModel = target as CredentialViewModel
                if (task.isSuccessful) {
                    // A successful save reports the credential the view model held pending. A
                    // resolvable failure reports code 100, while retrieval in kind 2 uses 101. Any
                    // other failure is logged as a warning and reported as CredentialError code 0.
                    viewModel.onResult(CredentialResults.forSuccess(viewModel.pendingCredential))
                } else if (task.exception is ResolvableApiException) {
                    val result = task.exception as ResolvableApiException
                    viewModel.onResult(CredentialResults.forFailure(ResolvableStatusError(100, result.status.d)))
                } else {
                    Log.w("SmartLockViewModel", "Non-resolvable exception: " + task.exception)
                    viewModel.onResult(CredentialResults.forFailure(CredentialError(0, "Error when saving credential.", task.exception)))
                }
            }
//     }
