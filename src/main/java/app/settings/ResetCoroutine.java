/*
 * Coroutine lambda that starts the host activity's location manager and completes with Unit,
 * without suspending.
 */
package app.settings;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ResetCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
	public final AppHost activity;

	public ResetCoroutine(AppHost app, Continuation continuation) {
		super(2, continuation);
		this.activity = app;
	}

	@Override
	public final Continuation create(Object scope, Continuation continuation) {
		// Each launch gets a new instance that shares the captured activity but has its own
		// continuation.
		return new ResetCoroutine(this.activity, continuation);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		// The scope is cast but not used. The body runs at once, so the caller receives Unit
		// directly.
		return ((ResetCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		// A failure result is rethrown here, so the location manager starts only on a successful
		// resume.
		ResultKt.throwOnFailure(result);
		activity.getLocationManager().start();
		return Unit.INSTANCE;
	}
}
