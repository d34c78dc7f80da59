package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Base of the app's receivers in place of Hilt's generated one; they have nothing injected. */
abstract class BaseBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {}
}
