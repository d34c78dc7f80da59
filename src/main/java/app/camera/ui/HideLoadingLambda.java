/*
 * Coroutine body that hides the EditorFragment's loading overlay. It sets the loading container
 * and the spinner to GONE (8) and completes in one step without suspending.
 */
package app.camera.ui;

import android.widget.FrameLayout;
import android.widget.ProgressBar;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.tasks2.AdContainerBinding;
import continuation.Continuation2;
import core.coroutines.SuspendLambda;
import intrinsics.CoroutineSingletons;
import result.ResultUtils;
import scope.CoroutineScope;

public final class HideLoadingLambda extends SuspendLambda implements Function2 {
    public final EditorFragment owner;

    public HideLoadingLambda(EditorFragment editorFragment, Continuation2 continuation) {
        super(2, continuation);
        this.owner = editorFragment;
    }

    @Override
    public final Continuation2 create(Object obj, Continuation2 continuation) {
        // A fresh instance per start gives each run its own continuation while keeping the same
        // fragment.
        return new HideLoadingLambda(this.owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The scope argument is only cast, and the body starts with Unit as its resume value.
        return ((HideLoadingLambda) create((CoroutineScope) obj, (Continuation2) obj2)).invokeSuspend(Unit.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A resume value that holds a failure is rethrown here, before any view is touched.
        ResultUtils.throwOnFailure(obj);
        EditorFragment editorFragment = this.owner;
        AdContainerBinding adContainerBinding = editorFragment.binding;
        // The binding field is read and null-checked before each step. If the binding is null,
        // that step is skipped.
        if (adContainerBinding != null) {
            ((FrameLayout) adContainerBinding.loadingContainer).setVisibility(8);
        }
        AdContainerBinding adContainerBinding2 = editorFragment.binding;
        if (adContainerBinding2 != null) {
            ((ProgressBar) adContainerBinding2.loadingSpinner).setVisibility(8);
        }
        return Unit.a;
    }
}
