/*
 * Coroutine body that shows the gallery fragment's progress overlay. invoke builds a new instance
 * for the same fragment via create and runs invokeSuspend, which makes the progress frame and the
 * progress bar VISIBLE.
 */
package app.ui2;

import Pb.G_2;

import android.widget.FrameLayout;
import android.widget.ProgressBar;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import sb.q_2;

import common.CallbackRegistry;

import wb.a_2;

import core.coroutines.i_2;

public final class ShowProgressCoroutine extends i_2 implements Function2 {
    public ShowProgressCoroutine(GalleryFragment galleryFragment, a_2 continuation) {
        super(2, continuation);
        this.owner = galleryFragment;
    }
    public final GalleryFragment owner;

    @Override
    public final a_2 create(Object obj, a_2 continuation) {
        return new ShowProgressCoroutine(this.owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ShowProgressCoroutine) create((G_2) obj, (a_2) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        xb.a_2 coroutineSingletons = xb.a_2.COROUTINE_SUSPENDED;
        q_2.b(obj);
        GalleryFragment galleryFragment = this.owner;
        CallbackRegistry callbackRegistry = galleryFragment.binding;
        // A null binding yields a null view, so the VISIBLE call is skipped.
        FrameLayout progressFrame = callbackRegistry != null ? (FrameLayout) callbackRegistry.progressFrame : null;
        if (progressFrame != null) {
            progressFrame.setVisibility(0);
        }

        // The binding is read again for the bar, so each view depends only on the binding at the
        // moment it is reached, not on the earlier read.
        CallbackRegistry callbackRegistry3 = galleryFragment.binding;
        ProgressBar galleryProgressBar = callbackRegistry3 != null ? (ProgressBar) callbackRegistry3.progressBar : null;
        if (galleryProgressBar != null) {
            galleryProgressBar.setVisibility(0);
        }
        return Unit.INSTANCE;
    }
}
