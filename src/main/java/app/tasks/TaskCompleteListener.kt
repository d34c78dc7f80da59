/*
 * Routes a completed Task to one of four consumers chosen by kind. It can store an App Set ID,
 * resume a cancellable or single-resume continuation, or settle an orchestrated job's task source
 * and remove the job from its orchestrator. Each branch casts target to its expected type, so
 * target and kind must match at construction.
 */
package app.tasks

import android.util.Log
import cameraengine.CaptureEngine
import cameraengine.JobContinuation
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import continuations.SingleResumeContinuation
import coroutines.CancellableTaskContinuation
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import logging.Log2
import orchestrator.JobOrchestrator
import orchestrator.OrchestratedJob

// One listener class shared by several task callbacks; kind selects which one runs.
class TaskCompleteListener(@JvmField val target: Any?, @JvmField val kind: Int) : OnCompleteListener<Any?> {
    override fun onComplete(completedTask: Task<Any?>) {
        when (kind) {
            // On success, stores the App Set ID. On failure, logs the stack trace, using a generic
            // Throwable when the task gave none. The completion callback runs in both cases.
            0 -> {
                val b = target as DeviceIdentifiers
                if (completedTask.isSuccessful) {
                    b.appSetId = (completedTask.getResult() as AppSetIdInfo).getId()
                } else {
                    val e = completedTask.getException() ?: Throwable("Task failed with unknown exception.")
                    Log2.logMessage("App Set ID is not available. Unexpected exception occurred: " + Log.getStackTraceString(e), 0, 1, true)
                }
                (b.completionCallback as FragmentComponentBuilder).complete(true)
            }
            1 -> {
                val b = target as CancellableTaskContinuation
                val it = completedTask.getException()
                // An exception takes priority; without one, a cancelled task cancels the
                // continuation and any other task resumes it with the result.
                if (it == null) {
                    if (completedTask.isCanceled()) {
                        b.cancel(null)
                    } else {
                        b.resume(completedTask.getResult())
                    }
                } else {
                    b.resumeWithException(it)
                }
            }
            2 -> {
                val b = target as SingleResumeContinuation
                if (completedTask.isSuccessful) {
                    b.resume(completedTask.getResult())
                } else {
                    // A missing exception is replaced by a RuntimeException, so a failed task
                    // still resumes the continuation.
                    val e: Exception? = completedTask.getException()
                    val result = e ?: RuntimeException("Unknown task exception")
                    b.resumeWithException(result)
                }
            }
            else -> {
                // Settles the job's task source by outcome. An exception is logged, passed to the
                // engine's error handler when the job allows, and set. A cancel becomes a
                // CancellationException. Otherwise the result is set. The trySet calls do not
                // throw if the source is already settled.
                val e: Exception? = completedTask.getException()
                val b = target as JobContinuation
                val job = b.job as OrchestratedJob
                if (e != null) {
                    JobOrchestrator.LOG.log(2, job.name.uppercase(Locale.getDefault()), "- Finished with ERROR.", e)
                    if (job.dispatchExceptions) {
                        CaptureEngine.handleError((b.orchestrator as JobOrchestrator).callback.engine as CaptureEngine, e, false)
                    }
                    job.taskSource.trySetException(e)
                } else if (completedTask.isCanceled()) {
                    JobOrchestrator.LOG.log(1, job.name.uppercase(Locale.getDefault()), "- Finished because ABORTED.")
                    job.taskSource.trySetException(CancellationException())
                } else {
                    JobOrchestrator.LOG.log(1, job.name.uppercase(Locale.getDefault()), "- Finished.")
                    job.taskSource.trySetResult(completedTask.getResult())
                }
                // The job is removed from the orchestrator under its lock only after its task
                // source has been settled.
                synchronized((b.orchestrator as JobOrchestrator).lock) {
                    JobOrchestrator.removeJob(b.orchestrator as JobOrchestrator, b.job as OrchestratedJob)
                }
            }
        }
    }
}
