/*
 * A coroutine body that hides the gallery fragment's progress overlay. invoke builds a fresh
 * instance bound to the same fragment through create, then runs invokeSuspend, which sets both the
 * progress frame and the progress bar to GONE.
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

public final class HideProgressCoroutine extends i_2 implements Function2 {
    public HideProgressCoroutine(GalleryFragment galleryFragment, a_2 continuation) {
        super(2, continuation);
        this.owner = galleryFragment;
    }
    public final GalleryFragment owner;

    @Override
    public final a_2 create(Object obj, a_2 continuation) {
        return new HideProgressCoroutine(this.owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((HideProgressCoroutine) create((G_2) obj, (a_2) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        xb.a_2 coroutineSingletons = xb.a_2.COROUTINE_SUSPENDED;
        q_2.b(obj);
        GalleryFragment galleryFragment = this.owner;
        // Each view is reached through its own read of the binding and is skipped if that read is
        // null. A call made while there is no binding changes nothing and still returns Unit.
        CallbackRegistry callbackRegistry = galleryFragment.binding;
        if (callbackRegistry != null) {
            ((FrameLayout) callbackRegistry.progressFrame).setVisibility(8);
        }
        CallbackRegistry callbackRegistry2 = galleryFragment.binding;
        if (callbackRegistry2 != null) {
            ((ProgressBar) callbackRegistry2.progressBar).setVisibility(8);
        }
        return Unit.INSTANCE;
    }
}
