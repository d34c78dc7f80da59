package channels

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * The channel social pushes are posted to: named by its id, high importance.
 */
object NotificationChannelFactory {
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun create(channelId: String) = NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH)
}
