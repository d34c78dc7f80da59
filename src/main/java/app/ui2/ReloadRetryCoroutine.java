/*
 * Coroutine body that triggers the gallery fragment's reload. invoke creates a new instance bound
 * to the same fragment and runs its invokeSuspend, which calls reload and returns Unit.
 */
package app.ui2;

import Pb.G_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import sb.q_2;

import wb.a_2;

import core.coroutines.i_2;

public final class ReloadRetryCoroutine extends i_2 implements Function2 {
    public ReloadRetryCoroutine(GalleryFragment galleryFragment, a_2 continuation) {
        super(2, continuation);
        this.owner = galleryFragment;
    }
    public final GalleryFragment owner;

    @Override
    public final a_2 create(Object obj, a_2 continuation) {
        return new ReloadRetryCoroutine(this.owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ReloadRetryCoroutine) create((G_2) obj, (a_2) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        xb.a_2 coroutineSingletons = xb.a_2.COROUTINE_SUSPENDED;
        q_2.b(obj);
        // reload is called exactly once per run, and the fragment is the only state this coroutine
        // touches.
        this.owner.reload();
        return Unit.INSTANCE;
    }
}
