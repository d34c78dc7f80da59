package app.di

import callbacks.CallbackHandler
import helpers.ViewModelFactoryHelper

import apptentive.com.android.feedback.Apptentive
import apptentive.com.android.feedback.ApptentiveConfiguration

import com.facebook.appevents.k_2
import com.facebook.f_2
import com.facebook.x_2
import com.google.firebase.messaging.FirebaseMessaging

import mobi.cylerix.photoweather.application.MyApplication

class AppStartTask(val application: MyApplication, val applicationCopy: MyApplication) {

    fun run() {
        Apptentive.register(application,
                ApptentiveConfiguration(
                        ViewModelFactoryHelper.resolve(""),
                        ViewModelFactoryHelper.resolve("")))
        val tokenTask = FirebaseMessaging.c().e()
        tokenTask.addOnCompleteListener(TaskCompleteListener(applicationCopy, 0))
        x_2.f = ViewModelFactoryHelper.resolve("")
        x_2.k(applicationCopy, CallbackHandler(9))
        k_2.c
        f_2.h(application, null)
    }
}
