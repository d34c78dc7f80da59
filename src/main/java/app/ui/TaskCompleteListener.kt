/*
 * Passes a completed task on to a ProfileUpdateCallback.
 */
package app.ui

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Forwards a completed task to a [ProfileUpdateCallback].
 */
class TaskCompleteListener<T>(
    val callback: ProfileUpdateCallback,
    val mode: Int,
) : OnCompleteListener<T> {

    override fun onComplete(task: Task<T>) {
        // Both branches do the same thing, so any mode, including the 1 that saveProfile passes,
        // forwards the task unchanged.
        when (mode) {
            0 -> (callback).invoke(task)
            else -> (callback).invoke(task)
        }
    }
}
