/*
 * Coroutine body that calls loadPreview() on the EditorFragment. It completes in one step and
 * returns Unit.
 */
package app.camera.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import continuation.Continuation2;
import core.coroutines.SuspendLambda;
import intrinsics.CoroutineSingletons;
import result.ResultUtils;
import scope.CoroutineScope;

public final class RefreshLambda extends SuspendLambda implements Function2 {
    public final EditorFragment owner;

    public RefreshLambda(EditorFragment editorFragment, Continuation2 continuation) {
        super(2, continuation);
        this.owner = editorFragment;
    }

    @Override
    public final Continuation2 create(Object obj, Continuation2 continuation) {
        // A new instance per start keeps each run's continuation separate.
        return new RefreshLambda(this.owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RefreshLambda) create((CoroutineScope) obj, (Continuation2) obj2)).invokeSuspend(Unit.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure carried in the resume value is rethrown before loadPreview() is reached.
        ResultUtils.throwOnFailure(obj);
        this.owner.loadPreview();
        return Unit.a;
    }
}
