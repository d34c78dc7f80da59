/*
 * Shows the captured exception through the encoder's editor. Each run starts from a copy made by
 * create; the body does not suspend and ends with Unit.
 */
package app.video;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ReportFailureCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final Exception exception;

    public final MediaEncoder encoder;

    public ReportFailureCoroutine(MediaEncoder encoder, Exception exception, Continuation $completion) {
        super(2, $completion);
        this.encoder = encoder;
        this.exception = exception;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> $completion) {
        // The first argument is ignored; the encoder and exception are shared with the copy, which
        // takes the new completion.
        return new ReportFailureCoroutine(encoder, exception, $completion);
    }

    @Override
    public final Object invoke(CoroutineScope p1, Continuation<? super Unit> p2) {
        return ((ReportFailureCoroutine) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons it = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure in the resume result is rethrown, so the captured exception is not shown.
        ResultKt.throwOnFailure(result);
        encoder.editor.showError(exception);
        return Unit.INSTANCE;
    }
}
