/*
 * Sends a merged file's Uri to the editor fragment's handleMergedFile with first argument 0. If
 * the Uri is null, it shows a FileNotFoundException carrying the merge_failed string from the
 * encoder's context. invoke runs the body straight after create, and the body finishes with Unit
 * without suspending.
 */
package app.video;

import android.net.Uri;

import java.io.FileNotFoundException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import app.camera.ui.EditorFragment;

public final class LoadUriCoroutine2 extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final VideoEncoder resources;
    public final Uri uri;
    public final EditorFragment source;

    public LoadUriCoroutine2(Uri uri, EditorFragment source, VideoEncoder resources, Continuation $completion) {
        super(2, $completion);
        this.uri = uri;
        this.source = source;
        this.resources = resources;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> $completion) {
        // The scope argument is ignored; the copy keeps the same Uri, fragment and encoder under
        // the new completion.
        return new LoadUriCoroutine2(uri, source, resources, $completion);
    }

    @Override
    public final Object invoke(CoroutineScope p1, Continuation<? super Unit> p2) {
        return ((LoadUriCoroutine2) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons it = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result throws here, before either branch.
        ResultKt.throwOnFailure(result);
        // Exactly one branch runs: handleMergedFile for a present Uri, showError otherwise.
        if (uri != null) {
            source.handleMergedFile(0, uri);
        } else {
            source.showError(new FileNotFoundException(resources.context.getString(R.string.merge_failed)));
        }
        return Unit.INSTANCE;
    }
}
