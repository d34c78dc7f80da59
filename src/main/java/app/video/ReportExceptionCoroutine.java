/*
 * Passes the captured exception to the encoder editor's showError when run. invoke builds a new
 * instance through create and executes the body right away; there is no suspension, so the call
 * returns Unit.
 */
package app.video;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ReportExceptionCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final Exception exception;

    public final MediaEncoder encoder;

    public ReportExceptionCoroutine(MediaEncoder encoder, Exception exception, Continuation $completion) {
        super(2, $completion);
        this.encoder = encoder;
        this.exception = exception;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> $completion) {
        // Carries the same encoder and exception over to the new completion, discarding the scope
        // argument.
        return new ReportExceptionCoroutine(encoder, exception, $completion);
    }

    @Override
    public final Object invoke(CoroutineScope p1, Continuation<? super Unit> p2) {
        return ((ReportExceptionCoroutine) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons it = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If the incoming result is a failure, that failure is thrown in place of showing the
        // captured exception.
        ResultKt.throwOnFailure(result);
        encoder.editor.showError(exception);
        return Unit.INSTANCE;
    }
}
