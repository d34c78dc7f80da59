/*
 * Sets the editor's progress text to "Encoding audio" when run. create makes a new instance bound
 * to the given completion, and invoke runs its body, which completes with Unit without suspending.
 */
package app.video;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LogAudioCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MediaEncoder encoder;

    public LogAudioCoroutine(MediaEncoder encoder, Continuation $completion) {
        super(2, $completion);
        this.encoder = encoder;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> $completion) {
        // Only the encoder is captured; the scope value passed here is dropped.
        return new LogAudioCoroutine(encoder, $completion);
    }

    @Override
    public final Object invoke(CoroutineScope p1, Continuation<? super Unit> p2) {
        return ((LogAudioCoroutine) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons it = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure result is thrown first, leaving the progress text as it was.
        ResultKt.throwOnFailure(result);
        encoder.editor.showProgress("Encoding audio");
        return Unit.INSTANCE;
    }
}
