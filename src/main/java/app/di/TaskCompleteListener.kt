/*
 * Handles the completion of a Play Services task in one of two ways, chosen by kind. Kind 0 treats
 * the target as the application and the result as a push token, which goes to Apptentive only when
 * the task succeeded with a non-null result. Any other kind treats the target as a
 * FileUploadCallback and the result as a Uri, and reports either its string form or the task's
 * exception.
 */
package app.di

import apptentive.com.android.feedback.Apptentive
import android.net.Uri
import com.google.android.gms.tasks.OnCompleteListener
import social.FileUploadCallback
import com.google.android.gms.tasks.Task
import mobi.cylerix.photoweather.application.MyApplication

class TaskCompleteListener(val target: Any, val kind: Int) : OnCompleteListener<Any> {

    override fun onComplete(task: Task<Any>) {
        when (kind) {
            0 -> {
                if (!task.isSuccessful) {
                    return
                }
                val token = task.result
                if (token == null) {
                    return
                }
                // The target must be a MyApplication and the result a String, otherwise these
                // casts throw ClassCastException.
                Apptentive.setPushNotificationIntegration(target as MyApplication, 0, token as String)
            }
            // The other kinds' branches are in TaskCompleteListenerLibraryParts.kt.
            else -> {
                // The cast runs before the task is inspected, so a target that is not a
                // FileUploadCallback throws even for a failed task.
                val uploadCallback = target as FileUploadCallback
                if (task.isSuccessful && task.result != null) {
                    val downloadUriString = (task.result as Uri).toString()
                    uploadCallback.onSuccess(downloadUriString, "", "")
                } else {
                    // This is also reached by a successful task whose result is null, and then the
                    // exception passed on is null.
                    uploadCallback.onFailure(task.exception)
                }
            }
        }
    }
}
