package app.di

import apptentive.com.android.feedback.Apptentive
import android.net.Uri
import com.google.android.gms.tasks.OnCompleteListener
import social.FileUploadCallback
import com.google.android.gms.tasks.Task
import mobi.cylerix.photoweather.application.MyApplication

class TaskCompleteListener(val callbackAdapter: Any, val taskStatus: Int) : OnCompleteListener<Any> {

    override fun onComplete(task: Task<Any>) {
        when (taskStatus) {
            0 -> {
                if (!task.isSuccessful) {
                    return
                }
                val token = task.result
                if (token == null) {
                    return
                }
                Apptentive.setPushNotificationIntegration(callbackAdapter as MyApplication, 0, token as String)
            }
            // The other kinds' branches are in TaskCompleteListenerLibraryParts.kt.
            else -> {
                val uploadCallback = callbackAdapter as FileUploadCallback
                if (task.isSuccessful && task.result != null) {
                    val downloadUriString = (task.result as Uri).toString()
                    uploadCallback.onSuccess(downloadUriString, "", "")
                } else {
                    uploadCallback.onFailure(task.exception)
                }
            }
        }
    }
}
