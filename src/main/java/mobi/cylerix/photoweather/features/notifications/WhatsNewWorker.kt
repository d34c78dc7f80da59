/*
 * Publishes a what's-new post on the default EventBus when WorkManager runs the worker, taking the
 * post's key, image URL, title and message from the worker's input data.
 */
package mobi.cylerix.photoweather.features.notifications

import org.greenrobot.eventbus.EventBus
import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import post.PostData
import events.WhatsNewEvent

/**
 * Worker that publishes a what's new post built from its input data.
 */
class WhatsNewWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        // Any missing input key becomes an empty string, and the work always reports success after
        // posting.
        val post = PostData(
            inputData.getString("postKey") ?: "",
            inputData.getString("imageUrl") ?: "",
            inputData.getString("title") ?: "",
            inputData.getString("message") ?: ""
        )

        EventBus.getDefault().post(WhatsNewEvent(post))

        return Result.success()
    }

    companion object
}
