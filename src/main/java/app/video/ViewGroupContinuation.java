/*
 * Keeps the suspended state of MediaEncoder.encodeView: the label, the last result, the owner, a
 * flag and a ViewGroup. invokeSuspend records the incoming result and re-enters encodeView with
 * null and false arguments and itself as the continuation.
 */
package app.video;

import android.view.ViewGroup;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ViewGroupContinuation extends ContinuationImpl {
    public Object result;

    public int state;

    public boolean flag;

    public MediaEncoder owner;

    public ViewGroup container;

    public final MediaEncoder encoder;

    public ViewGroupContinuation(MediaEncoder encoder, ContinuationImpl $completion) {
        super($completion);
        this.encoder = encoder;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks that the suspended call is being resumed.
        state |= Integer.MIN_VALUE;
        return encoder.encodeView(null, null, null, null, false, false, null, this);
    }
}
