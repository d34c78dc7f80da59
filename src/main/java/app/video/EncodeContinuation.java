/*
 * Keeps the suspended state of MediaEncoder.encode: its resume label, the last result, and the
 * locals encode keeps across suspension (location, flag, paths, format, owner). When resumed, it
 * stores the result and calls encode again with itself as the continuation.
 */
package app.video;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EncodeContinuation extends ContinuationImpl {
    public Object result;

    public int state;

    public LatLng location;

    public boolean flag;

    public String inputPath;

    public String outputPath;

    public String format;

    public MediaEncoder owner;

    public final MediaEncoder encoder;

    public EncodeContinuation(MediaEncoder encoder, ContinuationImpl $completion) {
        super($completion);
        this.encoder = encoder;
    }

    @Override
    public final Object invokeSuspend(Object result) throws IOException {
        this.result = result;
        // The sign bit marks that the suspended call is being resumed.
        state |= Integer.MIN_VALUE;
        // Every other argument is null or false, so on resume encode works from this object's
        // fields, not from its arguments.
        return encoder.encode(null, null, null, false, null, this);
    }
}
