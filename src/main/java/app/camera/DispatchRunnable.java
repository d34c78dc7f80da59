/*
 * A single Runnable class that carries one target, one int and one data object, and when run
 * performs one of several unrelated actions chosen by type: a preview transform, a bottom-sheet
 * call, collecting one result into a combined future, delivering an activity result, setting an
 * OpenGL uniform, setting a typeface, or forwarding a navigation event. run() casts target and
 * data to the classes its case expects, so a mismatched pair throws ClassCastException. Instances
 * are posted to run later, as TextureCameraPreview does on its texture view, and for type 0 the
 * poster blocks on the TaskCompletionSource in data until run() completes it.
 */
package app.camera;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import async.CameraFutureSource;
import checks.Checks;
import futures.CollectingFuture;
import futures.FutureValues;
import gl.GlProgram;
import navigation.NavigationSession;
import results.ResultHandler;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public final class DispatchRunnable implements Runnable
{
    /**
     * Selects the case in run(); any value other than 0 to 5 falls to the navigation-event branch.
     */
    public final int type;
    public final Object target;
    /**
     * Meaning depends on type: rotation in degrees (0), list index (2), result code (3), uniform
     * location (4), typeface style (5) or navigation event (any other type).
     */
    public final int code;
    public final Object data;

    /**
     * The three constructors differ only in parameter order and store the same four values.
     */
    public DispatchRunnable(Object target, int code, Object data, int type) {
        this.type = type;
        this.target = target;
        this.code = code;
        this.data = data;
    }

    public DispatchRunnable(Object target, Object data, int code, int type) {
        this.type = type;
        this.target = target;
        this.data = data;
        this.code = code;
    }

    public DispatchRunnable(Object data, Object target, int code, int type, boolean marker) {
        this.type = type;
        this.data = data;
        this.target = target;
        this.code = code;
    }

    @Override
    public final void run() {
        Object data = this.data;
        int code = this.code;
        Object target = this.target;
        switch (this.type) {
            case 0:
                Matrix matrix = new Matrix();
                TextureCameraPreview preview = (TextureCameraPreview) target;
                float pivotX = (((float) preview.surfaceWidth)) / 2f;
                float pivotY = (((float) preview.surfaceHeight)) / 2f;
                // Quarter turns such as 90 or 270 degrees swap the axes, so the content is first
                // scaled about the center by height/width horizontally and width/height
                // vertically; for a 1080x1920 surface that is 1.78 and 0.5625, so after the turn
                // the image again fills a 1080x1920 box.
                if (code % 180 != 0) {
                    float ratio = ((((float) preview.surfaceHeight)) / (((float) preview.surfaceWidth)));
                    float inverse = 1f / ratio;
                    matrix.postScale(ratio, inverse, pivotX, pivotY);
                }
                // The rotation comes after the scale so it turns the already stretched content,
                // and both use the surface center as pivot.
                matrix.postRotate(((float) code), pivotX, pivotY);
                ((TextureView) preview.previewView).setTransform(matrix);
                ((TaskCompletionSource) data).setResult(null);
                return;
            case 1:
                ((BottomSheetBehavior) target).L(((View) data), false, code);
                return;
            case 2:
                {
                    // Stores one finished input and completes the combined future once none remain.
                    Future sourceFuture = (CameraFutureSource) data;
                    CollectingFuture combined = (CollectingFuture) target;
                    AtomicInteger remaining = combined.remaining;
                    ArrayList values = combined.values;
                    boolean done = combined.isDone();
                    boolean allMustSucceed = combined.allMustSucceed;
                    // If the combined future is already finished or its list is gone, this input
                    // is not stored and only the final check below runs.
                    if (!done && values != null) {
                        try {
                            Checks.checkState("Tried to set value from future which is not done", (sourceFuture.isDone()));
                            // code is this input's slot, so results keep input order however they
                            // finish.
                            values.set(code, FutureValues.getDone(sourceFuture));
                        }
                        catch (CancellationException cancelled) {
                            // A cancelled input cancels the whole result only when every input
                            // must succeed; otherwise the cancellation is dropped.
                            if (allMustSucceed) {
                                combined.cancel(false);
                            }
                        }
                        catch (ExecutionException failed) {
                            if (allMustSucceed) {
                                combined.completer.setException(failed.getCause());
                            }
                        }
                        catch (RuntimeException failed) {
                            if (allMustSucceed) {
                                combined.completer.setException(failed);
                            }
                        }
                        catch (Error error) {
                            // An Error fails the combined future whether or not every input must
                            // succeed.
                            combined.completer.setException(error);
                        }
                        finally {
                            // The count drops in finally so every input, failed or not, counts
                            // toward completion; with three inputs, the third to finish brings it
                            // to zero.
                            int left = remaining.decrementAndGet();
                            Checks.checkState("Less than 0 remaining futures", (left < 0 ? false : true));
                            if (left == 0) {
                                ArrayList current = combined.values;
                                if (current != null) {
                                    // The consumer receives a copy of the list rather than the
                                    // internal list itself.
                                    combined.completer.set(new ArrayList<>(current));
                                }
                                else {
                                    // No list at this point means the combined future was already
                                    // settled, which this check expects.
                                    Checks.checkState(null, (combined.isDone()));
                                }
                            }
                        }
                        return;
                    }
                    // Reaching here is expected only when every input must succeed, since then one
                    // failure may end the combined future early.
                    Checks.checkState("Future was done before all dependencies completed", allMustSucceed);
                    return;
                }
            case 3:
                Intent intent = (Intent) target;
                ((ResultHandler) data).onResult(code, intent);
                return;
            case 4:
                GlProgram program = (GlProgram) target;
                // The program is initialized lazily on first use, before its uniform is set.
                if (!program.initialized) {
                    program.initialize();
                    program.onInitialized();
                }
                PointF point = (PointF) data;
                float[] uniformValue = new float[]{point.x, point.y};
                // Uploads the point as one vec2 to the uniform at location code.
                GLES20.glUniform2fv(code, 1, uniformValue, 0);
                return;
            case 5:
                TextView textView = (TextView) data;
                // code is passed as the typeface style.
                textView.setTypeface(((Typeface) target), code);
                return;
            default:
                NavigationSession session = (NavigationSession) target;
                // Forwards the navigation event code and its Bundle to the session's callback.
                session.callback.onNavigationEvent(code, ((Bundle) data));
                return;
        }
    }
}
