/*
 * Continuation for MediaEncoder.drawBitmap. It keeps the view, its container, the bitmap and the
 * canvas across suspension, along with the label and the last result. Resuming stores the result
 * and calls drawBitmap on encoder2 with null arguments and itself.
 */
package app.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EncoderContinuation extends ContinuationImpl {
    public Object result;

    public int state;

    public MediaEncoder encoder;

    public View view;

    public ViewGroup container;

    public Bitmap bitmap;

    public Canvas canvas;

    public final MediaEncoder encoder2;

    public EncoderContinuation(MediaEncoder encoder2, ContinuationImpl $completion) {
        super($completion);
        this.encoder2 = encoder2;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks that the suspended call is being resumed.
        state |= Integer.MIN_VALUE;
        // encoder2 is the object resumed here; the separate encoder field is state saved by
        // drawBitmap.
        return encoder2.drawBitmap(null, null, this);
    }
}
