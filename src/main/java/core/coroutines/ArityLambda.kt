/*
 * Abstract function-like continuation base with a fixed arity; its string form depends on whether
 * a completion exists.
 */
package core.coroutines

import continuations.Continuation2
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

public abstract class ArityLambda(final override val arity: Int, completion: Continuation2<Any?>?) : Teardown(completion), FunctionBase<Any?> {
    /**
     * Final, so subclasses cannot change this choice.
     */
    final override fun toString(): String =
        if (completion == null)
            Reflection.renderLambdaToString(this) // this is lambda
        else
            super.toString() // this is continuation
}
