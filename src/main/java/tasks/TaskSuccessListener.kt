package tasks

import com.google.android.gms.tasks.OnSuccessListener

/** Hands a task's result to [target], a function; [kind] names the call site. */
class TaskSuccessListener(@JvmField val target: Any?, @JvmField val kind: Int) : OnSuccessListener<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: Any?) {
        (target as (Any?) -> Any?).invoke(result)
    }
}
