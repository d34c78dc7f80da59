/*
 * Keeps the suspended state of MediaEncoder.encodeOverlay, including the flag and the ViewGroup it
 * needs after resuming. invokeSuspend stores the incoming result and calls encodeOverlay again
 * with itself as the last argument.
 */
package app.video;

import android.view.ViewGroup;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EncodeOverlayContinuation extends ContinuationImpl {
    public Object result;

    public int state;

    public boolean flag;

    public MediaEncoder owner;

    public ViewGroup container;

    public final MediaEncoder encoder;

    public EncodeOverlayContinuation(MediaEncoder encoder, ContinuationImpl $completion) {
        super($completion);
        this.encoder = encoder;
    }

    @Override
    public final Object invokeSuspend(Object result) throws InterruptedException {
        this.result = result;
        // The sign bit marks that the suspended call is being resumed.
        state |= Integer.MIN_VALUE;
        return encoder.encodeOverlay(null, false, this);
    }
}
