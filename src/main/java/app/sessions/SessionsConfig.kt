/*
 * Reads the app's manifest meta-data into a Bundle, or starts with an empty one, and reports a
 * three-state sessions setting from it. enableFlag writes into that same Bundle, so setting the
 * "firebase_sessions_enabled" key changes what sessionsEnabled returns afterwards.
 */
package app.sessions

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle

class SessionsConfig {

    val metadata: Bundle

    constructor() {
        metadata = Bundle()
    }

    constructor(context: Context) {
        val packageManager: PackageManager = context.packageManager
        val applicationInfo: ApplicationInfo = packageManager.getApplicationInfo(
            context.packageName, PackageManager.GET_META_DATA)
        metadata = applicationInfo.metaData ?: Bundle()
    }

    val sessionsEnabled: Boolean?
        get() {
            if (metadata.containsKey("firebase_sessions_enabled")) {
                return metadata.getBoolean("firebase_sessions_enabled")
            }
            // null means the key is absent, which is distinct from an explicit false.
            return null
        }

    fun enableFlag(key: String) {
        metadata.putBoolean(key, true)
    }
}
