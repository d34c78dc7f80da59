/*
 * Wraps a function as a LiveData Observer that passes each changed value to it. Because it is also
 * a FunctionAdapter, equality and hashing go through the wrapped function, so an observer can be
 * matched by its function alone. Every listenerType branch acts the same way.
 */
package app.settings

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(val listenerType: Int, val function: (Any?) -> Any?) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = when (listenerType) {
            0 -> function
            1 -> function
            2 -> function
            3 -> function
            else -> function
        }

    /**
     * listenerType plays no part in equality, so observers of types 0 and 3 that wrap the same
     * function are equal. The same holds for any Observer that is also a FunctionAdapter with that
     * delegate.
     */
    override fun equals(other: Any?): Boolean = when (listenerType) {
        0 ->
            if (other !is Observer<*> || other !is FunctionAdapter) false
            else function == other.functionDelegate
        1 ->  if (other !is Observer<*>|| other !is FunctionAdapter) false
        else function == other.functionDelegate
        2 ->
            if (other !is Observer<*> || other !is FunctionAdapter) false
            else function == other.functionDelegate
        3 -> if (other !is Observer<*>|| other !is FunctionAdapter) false
        else function == other.functionDelegate
        4 -> if (other !is Observer<*>|| other !is FunctionAdapter) false
        else function == other.functionDelegate
        else -> if (other !is Observer<*>|| other !is FunctionAdapter) false
        else function == other.functionDelegate
    }

    /**
     * Hashing the function alone keeps the hash consistent with equals.
     */
    override fun hashCode(): Int = when (listenerType) {
        0 -> function.hashCode()
        1 -> function.hashCode()
        2 -> function.hashCode()
        3 -> function.hashCode()
        4 -> function.hashCode()
        else -> function.hashCode()
    }

    /**
     * The function's return value is dropped.
     */
    override fun onChanged(value: Any?) { when (listenerType) {
        0 -> function(value)
        1 -> function(value)
        2 -> function(value)
        3 -> function(value)
        4 -> function(value)
        else -> function(value)
    } }
}
