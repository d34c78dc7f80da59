/*
 * When run, shows the captured ReportedException in the editor fragment and finishes with Unit.
 * The body has no suspension point, so a single invokeSuspend call always completes it.
 */
package app.video;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import errors.ReportedException;
import app.camera.ui.EditorFragment;

public final class FailCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final ReportedException callback;

    public final EditorFragment source;

    public FailCoroutine(EditorFragment source, ReportedException callback, Continuation $completion) {
        super(2, $completion);
        this.source = source;
        this.callback = callback;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> $completion) {
        // Each call yields a new instance bound to the given completion, carrying over the same
        // fragment and exception; the scope argument is unused.
        return new FailCoroutine(source, callback, $completion);
    }

    @Override
    public final Object invoke(CoroutineScope p1, Continuation<? super Unit> p2) {
        return ((FailCoroutine) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons it = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed incoming result is rethrown before showError is reached.
        ResultKt.throwOnFailure(result);
        source.showError(callback);
        return Unit.INSTANCE;
    }
}
