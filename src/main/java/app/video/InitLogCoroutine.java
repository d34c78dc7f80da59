/*
 * Puts the progress text "Initializing" on the encoder's editor when run. invoke makes a new
 * instance through create and runs its body at once; the body does not suspend and returns Unit.
 */
package app.video;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class InitLogCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MediaEncoder encoder;

    public InitLogCoroutine(MediaEncoder encoder, Continuation $completion) {
        super(2, $completion);
        this.encoder = encoder;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> $completion) {
        // The new instance shares the same encoder and ignores the scope value.
        return new InitLogCoroutine(encoder, $completion);
    }

    @Override
    public final Object invoke(CoroutineScope p1, Continuation<? super Unit> p2) {
        return ((InitLogCoroutine) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons it = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure passed in is thrown before any progress text is shown.
        ResultKt.throwOnFailure(result);
        encoder.editor.showProgress("Initializing");
        return Unit.INSTANCE;
    }
}
