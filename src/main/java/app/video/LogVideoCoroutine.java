/*
 * Shows "Encoding video" as the encoder editor's progress text. Each invocation runs a new
 * instance from create; the body has no suspension point and returns Unit at once.
 */
package app.video;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LogVideoCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MediaEncoder encoder;

    public LogVideoCoroutine(MediaEncoder encoder, Continuation $completion) {
        super(2, $completion);
        this.encoder = encoder;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> $completion) {
        // The copy keeps the encoder and takes the new completion; the first argument is ignored.
        return new LogVideoCoroutine(encoder, $completion);
    }

    @Override
    public final Object invoke(CoroutineScope p1, Continuation<? super Unit> p2) {
        return ((LogVideoCoroutine) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons it = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Any failure in the incoming result is rethrown before the text changes.
        ResultKt.throwOnFailure(result);
        encoder.editor.showProgress("Encoding video");
        return Unit.INSTANCE;
    }
}
