/*
 * Makes the captured view visible again if there is one, then shows the captured
 * NullPointerException through the pipeline's editor. Unlike the fragment-based variant, the error
 * goes through the encoder's editor field. The body never suspends and returns Unit.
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

public final class ShowViewThenFailCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MediaEncoder pipeline;
    public final NullPointerException error;
    public final View view;

    public ShowViewThenFailCoroutine(View view, MediaEncoder pipeline, NullPointerException error, Continuation $completion) {
        super(2, $completion);
        this.view = view;
        this.pipeline = pipeline;
        this.error = error;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> $completion) {
        // The scope argument is unused; the view, pipeline and error move to the new completion.
        return new ShowViewThenFailCoroutine(view, pipeline, error, $completion);
    }

    @Override
    public final Object invoke(CoroutineScope p1, Continuation<? super Unit> p2) {
        return ((ShowViewThenFailCoroutine) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons it = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure result is thrown first, leaving the view and the editor untouched.
        ResultKt.throwOnFailure(result);
        // Without a view, only the error is reported.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        // The error is reported after the view is made visible.
        pipeline.editor.showError(error);
        return Unit.INSTANCE;
    }
}
