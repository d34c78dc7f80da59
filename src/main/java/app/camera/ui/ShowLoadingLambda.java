/*
 * Coroutine body that makes HomeFragment2's loading container and spinner VISIBLE (0). It is the
 * counterpart of the body that hides them and also completes in one step.
 */
package app.camera.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import badges.BadgeDetailBinding;
import continuation.Continuation2;
import core.coroutines.SuspendLambda;
import intrinsics.CoroutineSingletons;
import result.ResultUtils;
import scope.CoroutineScope;

public final class ShowLoadingLambda extends SuspendLambda implements Function2 {
    public final HomeFragment2 owner;

    public ShowLoadingLambda(HomeFragment2 homeFragment2, Continuation2 continuation) {
        super(2, continuation);
        this.owner = homeFragment2;
    }

    @Override
    public final Continuation2 create(Object obj, Continuation2 continuation) {
        // A new instance per start is bound to the same fragment.
        return new ShowLoadingLambda(this.owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The scope is only cast, and the body starts with Unit.
        return ((ShowLoadingLambda) create((CoroutineScope) obj, (Continuation2) obj2)).invokeSuspend(Unit.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown before any view is shown.
        ResultUtils.throwOnFailure(obj);
        HomeFragment2 homeFragment2 = this.owner;
        BadgeDetailBinding miriNorBinding = homeFragment2.binding;
        // The binding and each view are checked separately, so a null anywhere skips just that
        // view.
        if (miriNorBinding != null) {
            View view = (FrameLayout) miriNorBinding.loadingContainer;
            if (view != null) {
                view.setVisibility(0);
            }
        }
        BadgeDetailBinding miriNorBinding2 = homeFragment2.binding;
        if (miriNorBinding2 != null) {
            View view2 = (ProgressBar) miriNorBinding2.loadingSpinner;
            if (view2 != null) {
                view2.setVisibility(0);
            }
        }
        return Unit.a;
    }
}
