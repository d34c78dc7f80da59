// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served.
// It sends nothing anywhere: each event is written to the log under the tag "FirebaseAnalytics".
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", "logEvent $name ${params?.keySet()?.associateWith { params.get(it) } ?: "{}"}")
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
