/*
 * Coroutine body that creates a MigrationUseCase and launches the migration work,
 * MigrationRunContinuation, on the activity's lifecycle scope using the IO dispatcher. create
 * copies the activity into a fresh instance bound to the given completion. invoke calls create and
 * then invokeSuspend with Unit. invokeSuspend starts the child job and returns Unit without
 * suspending, so this body finishes as soon as the work is launched.
 */
package app.ui.hilt;

import concurrency.CoroutineDispatchers;
import concurrency.CoroutineLauncher;
import concurrency.CoroutineScope;

import dispatchers.IoDispatcher;
import scheduling.DispatcherType;

import androidx.lifecycle.LifecycleOwnerKt;

import app.media.store.MigrationUseCase;
import app.media.store.MigrationUseCaseFactory;

import core.coroutines.SuspendLambda;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import mobi.cylerix.photoweather.presentation.ui.migration.ScopedStorageMigrationMainActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import results.ResultUtils;
import continuation.Continuation2;
import intrinsics.CoroutineSingletons;

public final class MigrationLaunchContinuation extends SuspendLambda implements Function2 {

    public final ScopedStorageMigrationMainActivity activity;

    public MigrationLaunchContinuation(ScopedStorageMigrationMainActivity activity, Continuation2 completion) {
        // Arity 2 matches Function2: a scope and a continuation.
        super(2, completion);
        this.activity = activity;
    }

    @NotNull
    @Override
    public final Continuation2 create(@Nullable Object value, @NotNull Continuation2 completion) {
        // The incoming value is ignored; only the activity is carried into the new instance.
        return (new MigrationLaunchContinuation(this.activity, completion));
    }

    @Nullable
    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((MigrationLaunchContinuation) create((CoroutineScope) p1, (Continuation2) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Nullable
    @Override
    public final Object invokeSuspend(@NotNull Object object) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(object);
        MigrationUseCase migrationUseCase = MigrationUseCaseFactory.create();

        DispatcherType defaultDispatcher = CoroutineDispatchers.defaultDispatcher;
        // Using the activity's lifecycle scope ties the launched work to that activity's lifecycle
        // rather than to this coroutine.
        CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(this.activity), IoDispatcher.dispatcher, null, new MigrationRunContinuation(migrationUseCase, this.activity, null), 2);

        return Unit.INSTANCE;
    }
}
