/*
 * Coroutine body that starts an activity from a given context and intent, and then returns Unit
 * without suspending. create copies the context and intent into a fresh instance bound to the
 * completion, and invoke runs create followed by invokeSuspend.
 */
package app.ui.hilt;

import concurrency.CoroutineScope;

import android.content.Context;
import android.content.Intent;

import core.coroutines.SuspendLambda;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import continuation.Continuation2;
import intrinsics.CoroutineSingletons;
import results.ResultUtils;

public final class StartActivityContinuation extends SuspendLambda implements Function2 {

    public final Intent intent;
    public final Context context;

    public StartActivityContinuation(Context context, Intent intent, Continuation2 completion) {
        super(2, completion);
        this.context = context;
        this.intent = intent;
    }

    @NotNull
    @Override
    public final Continuation2 create(@Nullable Object value, @NotNull Continuation2 completion) {
        // The incoming value is not used; the copy carries only the context and intent.
        return (new StartActivityContinuation(this.context, this.intent, completion));
    }

    @Nullable
    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((StartActivityContinuation) create((CoroutineScope) p1, (Continuation2) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Nullable
    @Override
    public final Object invokeSuspend(@NotNull Object object) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(object);
        // Any exception from startActivity propagates out of invokeSuspend to the coroutine.
        this.context.startActivity(this.intent);
        return Unit.INSTANCE;
    }
}
