/*
 * Suspend lambda base on ContinuationImpl with a declared arity; it prints as a lambda without a
 * completion, otherwise as its continuation.
 */
package core.coroutines

import continuations.Continuation2
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

public abstract class SuspendLambda(override val arity: Int, completion: Continuation2<Any?>?) : ContinuationImpl(completion), FunctionBase<Any?> {
    override fun toString(): String =
        if (completion == null)
            Reflection.renderLambdaToString(this) // this is lambda
        else
            super.toString() // this is continuation
}
