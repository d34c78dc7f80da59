/*
 * Registers third-party SDKs when the app starts. It registers Apptentive with a configuration
 * built from two resolved values, requests the Firebase messaging token and hands its result to a
 * kind 0 TaskCompleteListener, then sets the Facebook application id, initializes the Facebook SDK
 * and activates app-event logging. As a suspending function of a CoroutineScope it can be launched
 * as a coroutine, but invoke ignores the scope and runs every step synchronously.
 */
package app.di

import helpers.ViewModelFactoryHelper

import apptentive.com.android.feedback.Apptentive
import apptentive.com.android.feedback.ApptentiveConfiguration

import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope

import mobi.cylerix.photoweather.application.MyApplication

class AppStartTask(val application: MyApplication, val applicationCopy: MyApplication) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = run()

    fun run() {
        Apptentive.register(application,
                ApptentiveConfiguration(
                        ViewModelFactoryHelper.resolve(""),
                        ViewModelFactoryHelper.resolve("")))
        // The token arrives asynchronously, so run returns before it is known; kind 0 makes the
        // listener pass it to Apptentive as the push token.
        val tokenTask = FirebaseMessaging.getInstance().token
        (tokenTask as Task<Any>).addOnCompleteListener(TaskCompleteListener(applicationCopy, 0))
        FacebookSdk.setApplicationId(ViewModelFactoryHelper.resolve(""))
        FacebookSdk.sdkInitialize(applicationCopy, null)
        AppEventsLogger.Companion
        AppEventsLogger.activateApp(application, null)
    }
}
