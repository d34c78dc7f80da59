/*
 * Keeps the resume label, the last result and the owner for MediaEncoder.encodeFrame. When
 * resumed, it records the result and re-enters encodeFrame with null and false arguments and
 * itself as the continuation.
 */
package app.video;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EncodeFrameContinuation extends ContinuationImpl {
    public Object result;

    public int state;

    public MediaEncoder owner;

    public final MediaEncoder encoder;

    public EncodeFrameContinuation(MediaEncoder encoder, ContinuationImpl $completion) {
        super($completion);
        this.encoder = encoder;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks that the suspended call is being resumed.
        state |= Integer.MIN_VALUE;
        return encoder.encodeFrame(null, null, null, null, false, null, this);
    }
}
