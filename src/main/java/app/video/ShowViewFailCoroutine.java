/*
 * Makes the captured view visible again, then reports the captured NullPointerException through
 * the editor fragment's showError. The body has no suspension point. invoke builds an instance
 * through create and runs it to completion, returning Unit.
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
import app.camera.ui.EditorFragment;

public final class ShowViewFailCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final EditorFragment source;
    public final NullPointerException error;
    public final View view;

    public ShowViewFailCoroutine(View view, EditorFragment source, NullPointerException error, Continuation $completion) {
        super(2, $completion);
        this.view = view;
        this.source = source;
        this.error = error;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> $completion) {
        // The copy shares the view, fragment and error and ignores the scope value.
        return new ShowViewFailCoroutine(view, source, error, $completion);
    }

    @Override
    public final Object invoke(CoroutineScope p1, Continuation<? super Unit> p2) {
        return ((ShowViewFailCoroutine) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons it = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure result is thrown before either step, so neither the view nor the error display
        // changes.
        ResultKt.throwOnFailure(result);
        // A null view only skips the visibility step; the error is still shown.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        // Runs after the visibility change, so the view is already visible when the error appears.
        source.showError(error);
        return Unit.INSTANCE;
    }
}
