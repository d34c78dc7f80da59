/*
 * Runs a background query on the posts collection, filtered on "userId" equal to one fixed id and
 * ordered by "timestamp" newest first. As in the other social workers, it returns retry while the
 * application reports suspension. The query callback runs asynchronously, and its body only
 * returns early when the snapshot is null. doWork gives success once the chain is set up and does
 * not wait for the result. It gives failure only when setting it up throws. The extra constructor
 * parameter means WorkManager's default reflective factory cannot build this class, so a custom
 * WorkerFactory must supply it.
 */
package mobi.cylerix.photoweather.features.social.push

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.firebase.firestore.Query
import firestore.FirestoreHelper
import mobi.cylerix.photoweather.application.MyApplication
import mobi.cylerix.photoweather.repository.UserManagerRepository

class PhotoOfTheDayPushWorker(val context: Context, workerParams: WorkerParameters, val userManagerRepository: UserManagerRepository): Worker(context, workerParams) {
    companion object

    override fun doWork(): Result {
        val app = context.applicationContext as MyApplication?
        if (app?.isSuspended() == true) {
            return Result.retry()
        }

        try {

            FirestoreHelper.postsCollection()
                    .m("userId", "z7HOPtom6DWfqdK3s4RK82dI8C22")
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .d(1)
                    .b()
                    .h { querySnapshot, _ ->
                        if (querySnapshot == null) {
                            return@h
                        }
                    }
            // Returned before the query callback runs.
            return Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Result.failure()
    }
}
