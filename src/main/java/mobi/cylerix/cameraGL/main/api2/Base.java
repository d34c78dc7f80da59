/*
 * Wraps the choice of one Camera2 camera and its flash and focus mode helpers behind a single
 * object. The constructor passes the requested direction to Device, using Any when the request is
 * null, and lets Device pick a camera id and its characteristics. It then builds Info from those
 * characteristics and builds both mode helpers for the chosen id. Capture request builders come
 * from the opened CameraDevice using templates chosen here. The flash and focus setters first
 * update helper state and then write the AE or AF mode into the caller's builder, and flash
 * changes are reported through ICameraModes.
 */
package mobi.cylerix.cameraGL.main.api2;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;

import mobi.cylerix.cameraGL.interfaces.ICameraModes;
import mobi.cylerix.cameraGL.main.modes.Camera2APIFlashModes;
import mobi.cylerix.cameraGL.main.modes.Camera2APIFocusModes;
import mobi.cylerix.cameraGL.main.modes.CameraModes;
import mobi.cylerix.cameraGL.tools.Console;

@TargetApi (Build.VERSION_CODES.LOLLIPOP)
public class Base {

  private CameraModes.Direction mCameraTypeRequest;

  // ----------------------------------------------------------------------------

  private Context mContext;
  private Device mDevice;
  private Info mInfo;
  private Camera2APIFlashModes mFlashModes;
  private Camera2APIFocusModes mFocusModes;
  private ICameraModes mICameraModes;

  // ----------------------------------------------------------------------------

  public Base(Context context,
              CameraModes.Direction cameraTypeRequest,
              ICameraModes iCameraModes) {
    super();

    mContext = context;

    // A null request becomes Any, so Device may settle on whichever facing camera it matches
    // first.
    mCameraTypeRequest = (cameraTypeRequest == null) ?
                          CameraModes.Direction.Any : cameraTypeRequest;

    mICameraModes = iCameraModes;

    mDevice = new Device(mContext, mCameraTypeRequest, iCameraModes);

    // Must run before Info and the mode helpers are built, because they read getCharacteristic()
    // and getCameraId(). Both stay null until Device matches a camera.
    mDevice.setCameraIdAndCharacterics();
    // When no camera matched, Info receives null characteristics, and its queries then answer null
    // or false.
    mInfo = new Info(getCharacteristic());

    mFlashModes = new Camera2APIFlashModes(mContext, getCameraId());
    mFocusModes = new Camera2APIFocusModes(mContext, getCameraId());
  }

  // ----------------------------------------------------------------------------

  private int getTemplatePhoto() {
    // Zero shutter lag is used only when Info reports YUV or private reprocessing.
    return (mInfo != null && mInfo.isSupported_TEMPLATE_ZERO_SHUTTER_LAG()) ?
            CameraDevice.TEMPLATE_ZERO_SHUTTER_LAG : CameraDevice.TEMPLATE_STILL_CAPTURE;
  }

  private int getTemplatePreview() {
    return CameraDevice.TEMPLATE_PREVIEW;
  }

  private int getTemplateVideo() {
    return CameraDevice.TEMPLATE_RECORD;
  }

  // ----------------------------------------------------------------------------

  public CameraModes.Direction getCameraDirection() {
    return mDevice.getCameraDirection();
  }

  public CameraModes.Direction getCameraDirectionNext() {
    return mDevice.getCameraDirectionNext();
  }

  public String getCameraId() {
    return mDevice.getCameraId();
  }

  public Integer getCameraOrientation() {
    return mDevice.getCameraOrientation();
  }

  public CameraCharacteristics getCharacteristic() {
    // The null check covers calls made before mDevice is assigned in the constructor.
    return (mDevice == null) ? null : mDevice.getCameraCharacteristics();
  }

  public String getFlashModeName() {
    return (mFlashModes == null) ? "None" :
            mFlashModes.getFlashModeName();
  }

  // Falls back to the ordinal of Flash.Off when there is no flash helper or the helper reports no
  // modes.
  public int getFlashModeNr() {
    return (mFlashModes != null && mFlashModes.isModes()) ?
            mFlashModes.getFlashModeNr() :
            CameraModes.Flash.Off.ordinal();
  }

  // Returns null when CameraAccessException is caught and logged, so callers must check the
  // result. setFlashModeProcess and setFocusModeProcess already ignore a null builder.
  public CaptureRequest.Builder getRequestPhoto(CameraDevice cameraDevice) {
    CaptureRequest.Builder rBuilder = null;

    try {
      rBuilder =  cameraDevice.createCaptureRequest(getTemplatePhoto());
    } catch (CameraAccessException e) {
      Console.exception(getClass(), e);
    }

    return rBuilder;
  }

  public CaptureRequest.Builder getRequestPreview(CameraDevice cameraDevice) {
    CaptureRequest.Builder rBuilder = null;

    try {
      rBuilder =  cameraDevice.createCaptureRequest(getTemplatePreview());
    } catch (CameraAccessException e) {
      Console.exception(getClass(), e);
    }

    return rBuilder;
  }

  public CaptureRequest.Builder getRequestVideo(CameraDevice cameraDevice) {
    CaptureRequest.Builder rBuilder = null;

    try {
      rBuilder = cameraDevice.createCaptureRequest(getTemplateVideo());
    } catch (CameraAccessException e) {
      Console.exception(getClass(), e);
    }

    return rBuilder;
  }

  public StreamConfigurationMap getStreamConfigurationMap() {
    // Returns null when Info has empty or missing characteristics.
    return mInfo.getStreamConfigurationMap();
  }

  public boolean isFrontCamera() {
    return mDevice.isChoosenFront();
  }

  public boolean isNoAutoFocusSelected() {
    return (mFocusModes != null && mFocusModes.isNoAutoSelected());
  }

  public boolean isNoFlash() {
    return (mFlashModes != null && mFlashModes.isNoAny());
  }

  public boolean isNoFocus() {
    return (mFocusModes != null && mFocusModes.isNoAny());
  }

  public void resetCameraId() {
    mDevice.resetCameraId();
  }

  // When the helper reports no modes, the call does nothing: no mode is stored, the builder is
  // unchanged and the listener is not told.
  public void setFlashMode(CameraModes.Flash flashMode,
                                      CaptureRequest.Builder rBuilder) {

    if (mFlashModes == null || !mFlashModes.isModes()) return;

    mFlashModes.setFlashMode(flashMode);
    setFlashModeProcess(rBuilder);
  }

  public void setFlashModeNext(CaptureRequest.Builder rBuilder) {
    if (mFlashModes == null || !mFlashModes.isModes()) return;

    mFlashModes.setNext();
    setFlashModeProcess(rBuilder);
  }

  public void setFlashModeProcess(CaptureRequest.Builder rBuilder) {
    if (rBuilder == null ||
        mFlashModes == null || !mFlashModes.isModes()) return;

    // The helper's mode number is written directly as the CONTROL_AE_MODE value, so flash is
    // driven through auto-exposure rather than FLASH_MODE.
    rBuilder.set(CaptureRequest.CONTROL_AE_MODE, mFlashModes.getFlashModeNr());

    if (mICameraModes != null) {
      mICameraModes.onChangeFlashMode(mFlashModes.getFlashMode());
    }
  }

  public void setFocusModeProcess(CaptureRequest.Builder rBuilder) {
    if (rBuilder == null ||
        mFocusModes == null) return;

    // The AF mode is written only when the helper has modes; otherwise the template's own AF mode
    // stays in the builder.
    if (mFocusModes.isModes()) {
      rBuilder.set(CaptureRequest.CONTROL_AF_MODE, mFocusModes.getFocusMode());
    }
  }

  // Changes only helper state. It reaches a request when setFocusModeProcess is next called with a
  // builder.
  public void setFocusPicture() {
    if (mFocusModes == null || !mFocusModes.isModes()) return;

    mFocusModes.setFocusPicture();
  }

  public void setFocusVideo() {
    if (mFocusModes == null || !mFocusModes.isModes()) return;

    mFocusModes.setFocusVideo();
  }

}
