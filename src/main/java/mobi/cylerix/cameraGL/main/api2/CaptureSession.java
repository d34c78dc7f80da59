/*
 * Drives a Camera2 capture session through autofocus and auto-exposure precapture before a still
 * picture. It holds one shared request builder, a request snapshot built from it, a callback
 * handler and a state number. The capture callback reads AF and AE states from every partial and
 * completed result and advances the state until setOnCapturePicture notifies the ICaptureSession
 * listener. The usual order is setRepeating for preview, then setAF, setAE or setNoAEAF, then
 * waiting for onCapturePicture, then unsetAF. unsetAF cancels the AF trigger and restarts the
 * repeating request. stop closes the session and drops the builder, so setAE, setAF and unsetAF
 * must not be called after it.
 */
package mobi.cylerix.cameraGL.main.api2;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;
import android.os.Handler;
import androidx.annotation.NonNull;

import mobi.cylerix.cameraGL.interfaces.ICaptureSession;
import mobi.cylerix.cameraGL.tools.Console;

@TargetApi (Build.VERSION_CODES.LOLLIPOP)
public class CaptureSession {

  // ----------------------------------------------------------------------------

  private int mCameraState;
  // Optional; while it is null the state still reaches PICTURE_TAKEN but nobody is notified.
  private ICaptureSession mListener;

  // ----------------------------------------------------------------------------

  private static final int STATE_PREVIEW                   = 0;
  // States normally advance from WAITING_PREPARE_AF to WAITING_PREPARE_AE, then
  // WAITING_NON_PREPARE_AE, then PICTURE_TAKEN. process acts only on the three waiting states, so
  // results in PREVIEW or PICTURE_TAKEN are ignored.
  private static final int STATE_WAITING_PREPARE_AF        = 1;
  private static final int STATE_WAITING_PREPARE_AE        = 2;
  private static final int STATE_WAITING_NON_PREPARE_AE    = 3;
  private static final int STATE_PICTURE_TAKEN             = 4;

  // ----------------------------------------------------------------------------

  private CameraCaptureSession              mCameraCaptureSession;
  // A snapshot built from the builder and used only by setRepeating. Later trigger changes on the
  // builder do not reach the repeating request until setCaptureRequestBuilder rebuilds it.
  private CaptureRequest                    mCaptureRequest;
  private CaptureRequest.Builder            mCaptureRequestBuilder;
  private Handler                           mHandler;

  // ----------------------------------------------------------------------------

  private final CameraCaptureSession.CaptureCallback mCaptureCallback
       = new CameraCaptureSession.CaptureCallback() {

          // ---------- process ----------

          private void process(CaptureResult captureResult) {
            // Runs for both partial and completed results, so the same frame can be seen twice.
            // Once setOnCapturePicture moves the state to PICTURE_TAKEN, any repeat is ignored, so
            // the listener fires once per sequence.
            Integer afState, aeState;

            switch (mCameraState) {

              case STATE_WAITING_PREPARE_AF:

                afState = captureResult.get(CaptureResult.CONTROL_AF_STATE);

                // The device gives no AF state, so the picture is taken without waiting for focus.
                if (afState == null) {
                  setOnCapturePicture();

                } else if (CaptureRequest.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                           CaptureRequest.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {

                  // AF has locked, whether focused or not. If AE is converged or unknown, capture
                  // at once; otherwise setAE starts precapture and moves to the next state. Other
                  // AF states, such as scanning, leave the state unchanged until a later result.
                  aeState = captureResult.get(CaptureResult.CONTROL_AE_STATE);

                  if (aeState == null ||
                      aeState                     == CaptureResult.CONTROL_AE_STATE_CONVERGED) {

                    setOnCapturePicture();

                  } else {
                    setAE();
                  }
                }
                break;

              case STATE_WAITING_PREPARE_AE:

                 aeState = captureResult.get(CaptureResult.CONTROL_AE_STATE);

                 // Precapture has begun once AE reports PRECAPTURE or FLASH_REQUIRED, or reports
                 // nothing. Only then does the code start watching for it to end.
                 if (aeState == null ||
                     aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                     aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {

                   mCameraState = STATE_WAITING_NON_PREPARE_AE;
                 }
                 break;

              case STATE_WAITING_NON_PREPARE_AE:

                 aeState = captureResult.get(CaptureResult.CONTROL_AE_STATE);

                 // Any state other than PRECAPTURE ends the wait. For example, a following
                 // CONVERGED or FLASH_REQUIRED result triggers the picture.
                 if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                   setOnCapturePicture();
                 }
            }
          }

          // ---------- Callback ----------

          @Override
          public void onCaptureCompleted(@NonNull CameraCaptureSession captureSession,
                                         @NonNull CaptureRequest request,
                                         @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(captureSession, request, result);
            process(result);
          }

          @Override
          public void onCaptureFailed(@NonNull CameraCaptureSession captureSession,
                                      @NonNull CaptureRequest request,
                                      @NonNull CaptureFailure failure) {
            // A failure leaves the state unchanged, so the sequence keeps waiting for a later
            // result to advance it.
            super.onCaptureFailed(captureSession, request, failure);
          }

          @Override
          public void onCaptureProgressed(@NonNull CameraCaptureSession captureSession,
                                          @NonNull CaptureRequest request,
                                          @NonNull CaptureResult partialResult) {
            super.onCaptureProgressed(captureSession, request, partialResult);
            process(partialResult);
          }

          @Override
          public void onCaptureSequenceAborted(@NonNull CameraCaptureSession captureSession,
                                               int sequenceId) {
            super.onCaptureSequenceAborted(captureSession, sequenceId);
          }

          @Override
          public void onCaptureSequenceCompleted(@NonNull CameraCaptureSession captureSession,
                                                 int sequenceId, long frameNumber) {
            super.onCaptureSequenceCompleted(captureSession, sequenceId, frameNumber);
          }

          @Override
          public void onCaptureStarted(@NonNull CameraCaptureSession captureSession,
                                       @NonNull CaptureRequest request,
                                       long timestamp, long frameNumber) {
            super.onCaptureStarted(captureSession, request, timestamp, frameNumber);
          }
  };

  // ----------------------------------------------------------------------------
  // Constructor
  // ----------------------------------------------------------------------------

  public CaptureSession(CameraCaptureSession cameraCaptureSession,
                        CaptureRequest.Builder captureRequestBuilder,
                        Handler handler) {
    super();

    mCameraCaptureSession     = cameraCaptureSession;
    // The builder must be non-null here; building it at once captures its current settings as the
    // repeating request.
    mCaptureRequest           = captureRequestBuilder.build();
    mCaptureRequestBuilder    = captureRequestBuilder;
    mHandler                  = handler;
    // Starts in PREVIEW, so repeating results are ignored until setAF or setAE changes the state.
    mCameraState              = STATE_PREVIEW;
  }

  // ----------------------------------------------------------------------------
  // private
  // ----------------------------------------------------------------------------

  private void setAbortCaptures() {

    if (mCameraCaptureSession == null) return;

    try {
      mCameraCaptureSession.abortCaptures();

    } catch (CameraAccessException | IllegalStateException ex) {
      Console.exception(getClass(), ex);
    }
  }

  // Builds a fresh request from the builder each time, so whatever trigger values are currently
  // set go into this single capture. A null session or builder skips the capture, and exceptions
  // are only logged.
  private void setCapture(CaptureRequest.Builder captureRequestBuilder,
                          CameraCaptureSession.CaptureCallback captureCallback,
                          Handler handler) {

    if (mCameraCaptureSession == null || captureRequestBuilder == null) return;

    try {
      mCameraCaptureSession.capture(captureRequestBuilder.build(),
                                    captureCallback,
                                    handler);

    } catch (IllegalStateException | CameraAccessException ex) {
      Console.exception(getClass(), ex);
    }
  }

  private void setOnCapturePicture() {
    // The state changes before the listener is called, so results that arrive during or after the
    // callback no longer trigger a second picture.
    mCameraState = STATE_PICTURE_TAKEN;

    if (mListener != null) {
      mListener.onCapturePicture();
    }
  }

  // -------------------- public --------------------

  public void setAE() {
    // The trigger is set on the shared builder for this one capture and reset to idle afterwards.
    mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
    // The state is set before the capture is submitted, so results for that capture are already
    // read as the AE wait.
    mCameraState = STATE_WAITING_PREPARE_AE;
    setCapture();
    mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
  }

  // Unlike setAE, the AF trigger is left at START on the shared builder. Every later setCapture(),
  // including the one inside setAE, carries it until unsetAF replaces it with CANCEL.
  public void setAF() {
    mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
    mCameraState = STATE_WAITING_PREPARE_AF;
    setCapture();
  }

  public void setCapture() {
    setCapture(mCaptureRequestBuilder, mCaptureCallback, mHandler);
  }

  // Passes a null handler, which Camera2 resolves to the calling thread's looper. The request is
  // built from the given builder, not the shared one.
  public void setCapture(CaptureRequest.Builder captureRequestBuilder,
                         CameraCaptureSession.CaptureCallback captureCallback) {

    setCapture(captureRequestBuilder, captureCallback, null);
  }

  // Only replaces the snapshot and builder; a repeating request that is already running keeps its
  // old settings until setRepeating is called again.
  public void setCaptureRequestBuilder(CaptureRequest.Builder captureRequestBuilder) {
    mCaptureRequest           = captureRequestBuilder.build();
    mCaptureRequestBuilder    = captureRequestBuilder;
  }

  public void setListener(ICaptureSession listener) {
    mListener = listener;
  }

  // Skips all metering and goes straight to PICTURE_TAKEN with a listener notification, for
  // cameras where AF and AE are not used.
  public void setNoAEAF() {
    setOnCapturePicture();
  }

  @TargetApi (Build.VERSION_CODES.M)
  public void setRepeating() {

    // Skips silently before a request exists or after stop has cleared the session.
    if (mCameraCaptureSession == null || mCaptureRequest == null) return;

    try {

      mCameraCaptureSession.setRepeatingRequest(mCaptureRequest,
                                                mCaptureCallback,
                                                mHandler);

    } catch (CameraAccessException | IllegalStateException | IllegalArgumentException ex) {
      Console.exception(getClass(), ex);
    }
  }

  public void setRepeatingStop() {
    if (mCameraCaptureSession == null) return;

    try {
      mCameraCaptureSession.stopRepeating();

    } catch (CameraAccessException | IllegalStateException ex) {
      Console.exception(getClass(), ex);
    }
  }

  public void stop(boolean isNReset) {

    // Stop the Capture Session first,
    // after that set the variables to null

    if (mCameraCaptureSession != null) {
      setRepeatingStop();

      // Aborting also discards captures already in flight, so their results never reach the
      // callback.
      if (isNReset) {
        setAbortCaptures();
      }

      mCameraCaptureSession.close();
      mCameraCaptureSession = null;
    }

    // Both are cleared even when the session was already null.
    mCaptureRequest = null;
    mCaptureRequestBuilder = null;
  }

  // Sends CANCEL in one capture, returns to PREVIEW and restarts repeating from the earlier
  // snapshot, not from the builder that now holds CANCEL.
  public void unsetAF() {
    mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
    setCapture();
    mCameraState = STATE_PREVIEW;
    setRepeating();
  }

}
