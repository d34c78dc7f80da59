/*
 * Shows the captured view by setting it VISIBLE. A new instance from create runs for each
 * invocation, and the body ends with Unit straight away because it has no suspension point.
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

public final class ShowViewCoroutine2 extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final View view;

    public ShowViewCoroutine2(View view, Continuation $completion) {
        super(2, $completion);
        this.view = view;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> $completion) {
        // The same view is bound to the new completion; the scope argument is dropped.
        return new ShowViewCoroutine2(view, $completion);
    }

    @Override
    public final Object invoke(CoroutineScope p1, Continuation<? super Unit> p2) {
        return ((ShowViewCoroutine2) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons it = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure is rethrown here, and the view keeps its current visibility.
        ResultKt.throwOnFailure(result);
        view.setVisibility(View.VISIBLE);
        return Unit.INSTANCE;
    }
}
