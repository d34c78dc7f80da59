/*
 * Turns the outcome of whitelist queries into one boolean, stores it in SharedPreferences under
 * IS_ON_WHITELIST_KEY and passes it to the optional callback on the main thread. WhitelistChecker
 * creates one listener per check and shares a fresh Ref.BooleanRef with it, which only this
 * listener sets. With mode 0 the task wraps both the landed and social queries, and they are
 * checked in turn until one matches. Any other mode reads a single query's snapshot.
 */
package whitelist

import app.data.Analytics
import android.content.ContextWrapper
import android.content.SharedPreferences
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.Source
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

private const val EXPIRES_KEY = "expires"
internal const val IS_ON_WHITELIST_KEY = "is_on_whitelist"

class WhitelistCheckListener<T>(
    private val context: ContextWrapper,
    private val preferences: SharedPreferences,
    private val whitelistState: Ref.BooleanRef,
    private val callback: ((Boolean) -> Unit)?,
    // 0: result of both queries combined, otherwise the result of a single query
    private val mode: Int = 0,
) : OnCompleteListener<T> {

    override fun onComplete(task: Task<T>) {
        if (mode != 0) {
            // Single-query modes count any returned document with no expiry test, and a failed
            // query counts as not whitelisted.
            whitelistState.element = task.isSuccessful && (task.result as QuerySnapshot?)?.isEmpty == false
            Analytics.logEvent(context, "social_db_read_whitelist_check", Source.DEFAULT, 1)
            preferences.edit().putBoolean(IS_ON_WHITELIST_KEY, whitelistState.element).apply()
            // The callback is posted through GlobalScope onto Dispatchers.Main, so it runs on the
            // main thread after onComplete has returned.
            GlobalScope.launch(Dispatchers.Main) { callback?.invoke(whitelistState.element) }
            return
        }

        if (!whitelistState.element) {
            // A Tasks.whenAllComplete result lists the inner tasks in the order they were passed,
            // so index 0 is the landed query and index 1 is the social one.
            val landTask = (task.result as List<*>?)?.get(0) as? Task<*>
            if (landTask != null) {
                whitelistState.element = if (landTask.isSuccessful) {
                    val result = (landTask.result as QuerySnapshot?)
                    // A document counts if it has no expires field, if the field is null (read as
                    // Long.MAX_VALUE), or if its millisecond value is still in the future; for
                    // example expires = now + 60000 counts, while now - 1 does not.
                    result != null && !result.isEmpty && result.any {
                        if (it.contains(EXPIRES_KEY)) {
                            (it.getLong(EXPIRES_KEY) ?: Long.MAX_VALUE) > System.currentTimeMillis()
                        } else {
                            true
                        }
                    }
                } else {
                    false
                }
            }
        }

        // This step is skipped once the landed query has matched, so the social query can only
        // turn false into true.
        if (!whitelistState.element) {
            val socialTask = (task.result as List<*>?)?.get(1) as? Task<*>
            if (socialTask != null) {
                whitelistState.element = if (socialTask.isSuccessful) {
                    val result = (socialTask.result as QuerySnapshot?)
                    result != null && !result.isEmpty && result.any {
                        if (it.contains(EXPIRES_KEY)) {
                            (it.getLong(EXPIRES_KEY) ?: Long.MAX_VALUE) > System.currentTimeMillis()
                        } else {
                            true
                        }
                    }
                } else {
                    false
                }
            }
        }

        Analytics.logEvent(context, "social_db_read_whitelist_check", Source.DEFAULT, 2)
        // The value is written with apply(), so it is saved asynchronously and replaces the result
        // of any earlier check.
        preferences.edit().putBoolean(IS_ON_WHITELIST_KEY, whitelistState.element).apply()
        GlobalScope.launch(Dispatchers.Main) { callback?.invoke(whitelistState.element) }
    }
}
