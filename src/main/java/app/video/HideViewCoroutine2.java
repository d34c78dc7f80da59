/*
 * Hides the captured view with INVISIBLE when run, so the view still takes part in layout. The
 * body runs straight through without suspending, starting from a new instance that create builds
 * for each invocation.
 */
package app.video;

import android.view.View;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class HideViewCoroutine2 extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final View view;

    public HideViewCoroutine2(View view, Continuation $completion) {
        super(2, $completion);
        this.view = view;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> $completion) {
        // Binds the same view to the supplied completion; the value argument is not used.
        return new HideViewCoroutine2(view, $completion);
    }

    @Override
    public final Object invoke(CoroutineScope p1, Continuation<? super Unit> p2) {
        return ((HideViewCoroutine2) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons it = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failure result before touching the view, so the view stays visible on
        // failure.
        ResultKt.throwOnFailure(result);
        view.setVisibility(View.INVISIBLE);
        return Unit.INSTANCE;
    }
}
