/*
 * Coroutine body that asks the CameraFragment4's location manager to refresh. It finishes in a
 * single step and returns Unit.
 */
package app.camera.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import continuation.Continuation2;
import core.coroutines.SuspendLambda;
import intrinsics.CoroutineSingletons;
import result.ResultUtils;
import scope.CoroutineScope;

public final class QueueFlushLambda extends SuspendLambda implements Function2 {
    public final CameraFragment4 owner;

    public QueueFlushLambda(CameraFragment4 cameraFragment, Continuation2 continuation) {
        super(2, continuation);
        this.owner = cameraFragment;
    }

    @Override
    public final Continuation2 create(Object obj, Continuation2 continuation) {
        // Creates a new instance for each start, bound to the same fragment.
        return new QueueFlushLambda(this.owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((QueueFlushLambda) create((CoroutineScope) obj, (Continuation2) obj2)).invokeSuspend(Unit.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown, so refresh() runs only on a normal resume.
        ResultUtils.throwOnFailure(obj);
        this.owner.getLocationManager().refresh();
        return Unit.a;
    }
}
