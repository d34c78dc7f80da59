package app.tasks2

import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot

/**
 * A single listener that dispatches on kind. What target and argument must be depends on kind, and
 * a mismatch fails with ClassCastException.
 */
class TaskCallback<T>(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val argument: Any?) : OnCompleteListener<T> {

    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: Task<T>) {
        // The other kinds' branches are in TaskCallbackParts.kt until their classes build.
        when (kind) {
            15 -> {
                if (task.isSuccessful) {
                    val path = target as List<*>
                    // The field name comes from the second path element. For example, ["users",
                    // "level"] reads "level", while a one-element list reads "progress".
                    val field = if (path.size > 1) path[1] as String else "progress"
                    // Stays 0 when the document or the field is missing. Nothing is posted when
                    // the task fails.
                    var progress = 0
                    val result = task.result as DocumentSnapshot?
                    if (result != null && result.exists()) {
                        val sameResult = task.result as DocumentSnapshot?
                        if (sameResult != null) {
                            val value = sameResult.getLong(field)
                            if (value != null) {
                                // Long.toInt keeps the low 32 bits, so 4294967297 becomes 1.
                                progress = value.toInt()
                            }
                        }
                    }
                    (argument as MutableLiveData<Int?>).value = progress
                }
            }
        }
    }
}
