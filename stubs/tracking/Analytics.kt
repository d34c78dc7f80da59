// Stand-in for the Singular SDK's event calls (the code reaches them as tracking.Analytics);
// Singular is not served. It sends nothing anywhere: events are written to the log under the tag
// "Singular".
package tracking

import android.util.Log
import org.json.JSONObject

object Analytics {
    @JvmStatic fun isEnabled() = true

    @JvmStatic fun logRawEvent(name: String, args: String?) {
        Log.i("Singular", "event $name")
    }

    @JvmStatic fun logEvent(name: String, params: JSONObject) {
        Log.i("Singular", "event $name $params")
    }

    @JvmStatic fun trackPushToken(token: String) {
        Log.i("Singular", "push token set")
    }
}
