/*
 * Coroutine body that hides the EditorFragment's loading container and spinner (GONE, 8) and then
 * shows the given bitmap in the PhotoView. It completes without suspending.
 */
package app.camera.ui;

import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.github.chrisbanes.photoview.PhotoView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.tasks2.AdContainerBinding;
import continuation.Continuation2;
import core.coroutines.SuspendLambda;
import intrinsics.CoroutineSingletons;
import result.ResultUtils;
import scope.CoroutineScope;

public final class ShowBitmapLambda extends SuspendLambda implements Function2 {
    public final EditorFragment owner;
    public final Bitmap bitmap;

    public ShowBitmapLambda(EditorFragment editorFragment, Bitmap bitmap, Continuation2 continuation) {
        super(2, continuation);
        this.owner = editorFragment;
        this.bitmap = bitmap;
    }

    @Override
    public final Continuation2 create(Object obj, Continuation2 continuation) {
        // The bitmap is carried into the new instance, so every start shows the same image.
        return new ShowBitmapLambda(this.owner, this.bitmap, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The scope is only cast, and the body runs with Unit.
        return ((ShowBitmapLambda) create((CoroutineScope) obj, (Continuation2) obj2)).invokeSuspend(Unit.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown before the overlay or the image changes.
        ResultUtils.throwOnFailure(obj);
        EditorFragment editorFragment = this.owner;
        AdContainerBinding adContainerBinding = editorFragment.binding;
        // The binding is re-read and null-checked before each step, so a null binding skips that
        // step.
        if (adContainerBinding != null) {
            ((FrameLayout) adContainerBinding.loadingContainer).setVisibility(8);
        }
        AdContainerBinding adContainerBinding2 = editorFragment.binding;
        if (adContainerBinding2 != null) {
            ((ProgressBar) adContainerBinding2.loadingSpinner).setVisibility(8);
        }
        // The image is set after the overlay is hidden. With a null binding, the bitmap is never
        // shown.
        AdContainerBinding adContainerBinding3 = editorFragment.binding;
        if (adContainerBinding3 != null) {
            ((PhotoView) adContainerBinding3.photoView).setImageBitmap(this.bitmap);
        }
        return Unit.a;
    }
}
