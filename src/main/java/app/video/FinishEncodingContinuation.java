/*
 * Keeps the resume label, the last result and the owner for MediaEncoder.finishEncoding. On resume
 * it records the result and calls finishEncoding with itself as its only argument.
 */
package app.video;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FinishEncodingContinuation extends ContinuationImpl {
    public Object result;

    public int state;

    public MediaEncoder owner;

    public final MediaEncoder encoder;

    public FinishEncodingContinuation(MediaEncoder encoder, ContinuationImpl $completion) {
        super($completion);
        this.encoder = encoder;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks that the suspended call is being resumed.
        state |= Integer.MIN_VALUE;
        return encoder.finishEncoding(this);
    }
}
