package app.places

// Moved aside from ServiceLocatorThunk.kt so that its weather API cases (1-3) build: case 0 (the
// reverse geocoder, which nothing reaches: ResourceHolder does not build); cases 4 and 5 hold pasted WorkManager internals (work continuation
// enqueue, rescheduling), which the real WorkManager runs itself; cases 6 and 7 (a result and dismiss on
// CameraFragment, a re-sign-in on PostsFragment's adapter; 8 and 9 are back in place), which nothing creates:
// the first commit asks only for 0-3, 8 and 9. This file stays out of the build (build/left-out.txt).

import app.geocode.ReverseGeocodeApi
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.os.Build
import app.social.feed.CameraFragment
import app.social.feed.PostsFragment

            0 -> ((target as ResourceHolder).locatorLazy.value as Retrofit).create(ReverseGeocodeApi::class.java)

            4 -> {
                // Rejects a continuation whose work depends on itself, then stores it and schedules if needed
                val continuation = target as g3.n_2
                // A cycle exists when any of this continuation's ids from f also appears among the
                // ids returned by u.
                val visited = HashSet<String>()
                visited.addAll(continuation.f)
                val prerequisites = g3.n_2.u(continuation)
                var cycleFound = false
                for (id in visited) {
                    if (prerequisites.contains(id)) {
                        cycleFound = true
                        break
                    }
                }
                if (!cycleFound) {
                    visited.removeAll(continuation.f)
                }
                if (cycleFound) {
                    throw IllegalStateException("WorkContinuation has cycles ($continuation)")
                }

                val workManager = continuation.b
                val database = workManager.c
                // The finally makes database.j() run whether or not the calls inside throw;
                // database.p() is reached only when both calls succeed.
                database.c()
                val needsScheduling = try {
                    android.support.v4.media.session.b.a(database, workManager.b, continuation)
                    val added = p3.c_2.a(continuation)
                    database.p()
                    added
                } finally {
                    database.j()
                }

                // Scheduling runs after the try block has finished, and only when a() returned
                // true.
                if (needsScheduling) {
                    g3.h_2.b(workManager.b, workManager.c, workManager.e)
                }
                Unit
            }

            5 -> {
                // Cancels all pending jobs, resets the stored work state and schedules again
                val workManager = this.target as g3.r_2
                val context = workManager.a
                if (Build.VERSION.SDK_INT >= 34) {
                    j3.a_2.b(context).cancelAll()
                }
                // The system service may be null here; that nullable value is passed on unchanged.
                val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler?
                val pendingJobs = j3.c_2.f(context, jobScheduler)
                // A null or empty job list skips the loop; otherwise each pending job is cancelled
                // by its id.
                if (pendingJobs != null && !pendingJobs.isEmpty()) {
                    for (info in pendingJobs) {
                        j3.c_2.a(jobScheduler, (info as JobInfo).id)
                    }
                }

                val database = workManager.c
                val dao = database.w()
                val roomDatabase = dao.a
                roomDatabase.b()
                val statementHolder = dao.m
                val statement = statementHolder.a()
                // The inner finally always runs roomDatabase.j(), and the outer one always passes
                // the statement back to f, even if b() throws.
                try {
                    roomDatabase.c()
                    try {
                        statement.b()
                        roomDatabase.p()
                    } finally {
                        roomDatabase.j()
                    }
                } finally {
                    statementHolder.f(statement)
                }

                // Scheduling comes only after the stored state has been reset.
                g3.h_2.b(workManager.b, database, workManager.e)
                Unit
            }

            6 -> {
                (target as CameraFragment).apply{
                    // resultCode is set before dismiss() so the value is already in place when
                    // dismissal runs.
                    resultCode = 321
                    dismiss()
                }
                Unit
            }

            7 -> {
                val userPostsFeedAdapter = (target as PostsFragment).postsAdapter

                // A null adapter means nothing is done.
                if (userPostsFeedAdapter != null) {
                    userPostsFeedAdapter.onReauthRequired()
                }

                return Unit
            }
