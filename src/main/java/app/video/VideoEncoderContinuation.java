/*
 * Continuation for the static VideoEncoder.saveBitmap. Here the int field flag holds the resume
 * label, and a StorageDescriptor is kept across suspension. Resuming stores the result, marks the
 * label and calls saveBitmap again.
 */
package app.video;

import app.media.store.StorageDescriptor;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class VideoEncoderContinuation extends ContinuationImpl {
    public Object result;

    public int flag;

    public StorageDescriptor state;

    public final VideoEncoder encoder;

    public VideoEncoderContinuation(VideoEncoder encoder, ContinuationImpl $completion) {
        super($completion);
        this.encoder = encoder;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks that the suspended call is being resumed.
        flag |= Integer.MIN_VALUE;
        // The encoder goes first; every other argument is null, 0L or false, so the resumed call
        // relies on this object for its state.
        return VideoEncoder.saveBitmap(encoder, null, null, null, null, 0L, null, null, null, null, false, false, this);
    }
}
