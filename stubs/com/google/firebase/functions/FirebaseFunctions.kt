// Stand-in for Cloud Functions for Firebase (not served by the registry): the social app's one callable,
// utilsServerTime, runs here and answers this machine's time in milliseconds; other names fail as not found.
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp

class FirebaseFunctions private constructor(val app: FirebaseApp) {
    fun getHttpsCallable(name: String) = HttpsCallableReference(name)

    companion object {
        @JvmStatic
        fun getInstance(app: FirebaseApp) = FirebaseFunctions(app)
    }
}

class HttpsCallableReference internal constructor(private val name: String) {
    fun call(): Task<HttpsCallableResult> = when (name) {
        "utilsServerTime" -> Tasks.forResult(HttpsCallableResult(System.currentTimeMillis()))
        else -> Tasks.forException(FirebaseFunctionsException("Function $name not found"))
    }
}

class HttpsCallableResult internal constructor(val data: Any?)

class FirebaseFunctionsException(message: String) : Exception(message)
