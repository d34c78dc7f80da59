/*
 * Runs one of several small zero-argument actions, chosen by the branch number fixed at
 * construction. Branches 0 to 2 answer thread questions with a Boolean. The other branches act on
 * the bound receiver, either dismissing a dialog or setting a fragment's state flag, and return
 * Unit.
 */
package app.task

import android.os.Looper
import dialog.DialogFragmentA
import kotlin.jvm.internal.m
import screen.MainFragment

// Several bound function references share this class; branch selects which one runs.
class BackgroundThreadTask(
    arity: Int,
    f: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    stickyFlags: Int,
    val branch: Int
) : m(arity, f, owner, name, signature, stickyFlags), () -> Any {
    /**
     * Returning Any lets the Boolean checks and the Unit actions share one signature; any branch
     * number above 6 takes the else path.
     */
    override fun invoke(): Any {
        return when (branch) {
            0 -> {
                val threadName = Thread.currentThread().name
                threadName.startsWith("Firebase Background Thread #")
            }
            1 -> {
                val threadName = Thread.currentThread().name
                threadName.startsWith("Firebase Blocking Thread #")
            }
            2 -> {
                // True on every thread except the main looper's thread.
                !Looper.getMainLooper().isCurrentThread
            }
            3 -> {
                (receiver as DialogFragmentA).dismiss()
                Unit
            }
            4 -> {
                (receiver as DialogFragmentA).dismiss()
                Unit
            }
            5 -> {
                val fragment = receiver as MainFragment
                fragment.state.set(true)
                Unit
            }
            6 -> {
                val fragment = receiver as MainFragment
                fragment.state.set(false)
                Unit
            }
            else -> {
                val fragment = receiver as MainFragment
                fragment.state.set(false)
                Unit
            }
        }
    }
}
