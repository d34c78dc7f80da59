// Stand-in for Firebase Cloud Messaging's service base (not served): no push server reaches it;
// a push is handed to onMessageReceived by whoever delivers it (a test, the launcher).
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
