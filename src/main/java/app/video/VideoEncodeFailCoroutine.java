/*
 * Reports a failed video encode to the editor fragment. Each run builds a new IOException with a
 * fixed message and passes it to showError. invoke runs a fresh instance from create, and the body
 * completes with Unit without suspending.
 */
package app.video;

import java.io.IOException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import app.camera.ui.EditorFragment;

public final class VideoEncodeFailCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final EditorFragment source;

    public VideoEncodeFailCoroutine(EditorFragment source, Continuation $completion) {
        super(2, $completion);
        this.source = source;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> $completion) {
        // Only the fragment is captured, so the copy needs nothing beyond it and the new
        // completion.
        return new VideoEncodeFailCoroutine(source, $completion);
    }

    @Override
    public final Object invoke(CoroutineScope p1, Continuation<? super Unit> p2) {
        return ((VideoEncodeFailCoroutine) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons it = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure in the incoming result is thrown here, so the generic encode error is not
        // shown.
        ResultKt.throwOnFailure(result);
        // No cause is attached, so the shown error carries only this message.
        IOException error = new IOException("Error while encoding video");
        source.showError(error);
        return Unit.INSTANCE;
    }
}
