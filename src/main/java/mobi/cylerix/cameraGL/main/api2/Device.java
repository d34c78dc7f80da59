/*
 * Picks a Camera2 camera by facing direction. The constructor asks CameraManager for every camera
 * id, records which facings exist, builds the inherited direction list and then narrows the
 * request: null when no direction exists, or the only direction when there is just one.
 * setCameraIdAndCharacterics takes the first camera id whose facing matches the request, turning
 * Any into the facing it found. getCameraDirectionNext cycles the request through the direction
 * list and reports it through ICameraModes. It does not touch the id, so
 * setCameraIdAndCharacterics must run again to switch cameras.
 */
package mobi.cylerix.cameraGL.main.api2;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import mobi.cylerix.cameraGL.interfaces.ICameraModes;
import mobi.cylerix.cameraGL.main.common.CameraDeviceBase;
import mobi.cylerix.cameraGL.main.modes.CameraModes;
import mobi.cylerix.cameraGL.tools.Console;
import mobi.cylerix.cameraGL.tools.Text;

@TargetApi (Build.VERSION_CODES.LOLLIPOP)
public class Device extends CameraDeviceBase {

  // ----------------------------------------------------------------------------

  private Context mContext;
  private ICameraModes mICameraModes;

  // ----------------------------------------------------------------------------
  // Chosen Camera Device
  // ----------------------------------------------------------------------------

  private String mCameraId;
  private CameraCharacteristics mCameraCharacteristic;

  // ----------------------------------------------------------------------------
  // Constructor
  // ----------------------------------------------------------------------------

  public Device(Context context, CameraModes.Direction cameraTypeRequest, ICameraModes iCameraModes)
  {
    super();

    mContext = context;
    // Stored first because getPossibleCameraDirection returns it unchanged when more than one
    // direction exists.
    mCameraTypeRequest = cameraTypeRequest;
    mICameraModes = iCameraModes;

    checkCameras();
    setCamerasList();

    // Becomes null when no direction exists, or the single direction when there is only one.
    // Otherwise the request, including Any, is kept.
    mCameraTypeRequest = getPossibleCameraDirection();
  }

  // ----------------------------------------------------------------------------
  // private
  // ----------------------------------------------------------------------------

  private void checkCameras() {
    if (mContext == null) return;

    CameraManager manager =
       (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);

    if (manager == null) return;

    // All three flags are cleared before the scan, so they reflect only the cameras listed now.
    mHasExternal = mHasBack = mHasFront = false;

    try {

      for (final String cameraId : manager.getCameraIdList()) {

        if (Text.isEmpty(cameraId)) continue;

        final CameraCharacteristics characteristics = manager.
                                                     getCameraCharacteristics(cameraId);

        // ------------------------------------------------------------
        // Characteristics invalid or keys not have been found

        if (characteristics == null ||
            characteristics.getKeys() == null ||
            characteristics.getKeys().size() == 0) {
          // This returns rather than continues, so cameras listed after one with empty
          // characteristics are never scanned.
          return;
        }

        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        if (facing == null) continue;

        // Facing values other than these three leave every flag unchanged.
        switch (facing) {
          case CameraCharacteristics.LENS_FACING_FRONT:   mHasFront = true;    break;
          case CameraCharacteristics.LENS_FACING_BACK:    mHasBack  = true;    break;
          case CameraCharacteristics.LENS_FACING_EXTERNAL:mHasExternal = true; break;
        }
      }

    } catch (CameraAccessException ex) {
      // On an access error, the flags found before it are kept.
      Console.exception(getClass(), ex);
    }
  }

  private CameraModes.Direction getPossibleCameraDirection() {

    if (isNoCameraDirection()) {
      Console.error(getClass(), "No Camera ...");
      return null;
    }

    if (isCameraOneDirection()) {
      return mCameraDirections.get(0);
    }

    return mCameraTypeRequest;
  }

  // Besides matching, this fixes an Any request to the facing it matched. So under Any, the first
  // usable camera in the id list decides the direction. For example, ids listing a back camera
  // before a front one give Back.
  private boolean isCameraChosen(CameraCharacteristics cameraCharacteristic) {
    // ------------------------------------------------------------
    // Characteristics invalid or keys not have been found

    if (cameraCharacteristic == null ||
        cameraCharacteristic.getKeys() == null ||
        cameraCharacteristic.getKeys().size() == 0) {

      return false;
    }

    Integer facing = cameraCharacteristic.get(CameraCharacteristics.LENS_FACING);
    if (facing == null) return false;

    switch (facing) {

      case CameraCharacteristics.LENS_FACING_FRONT:
        if (mCameraTypeRequest == CameraModes.Direction.Any ||
            mCameraTypeRequest == CameraModes.Direction.Front) {

          mCameraTypeRequest = CameraModes.Direction.Front;
          return true;
        }
        break;

      case CameraCharacteristics.LENS_FACING_BACK:
        if (mCameraTypeRequest == CameraModes.Direction.Any ||
            mCameraTypeRequest == CameraModes.Direction.Back) {

          mCameraTypeRequest = CameraModes.Direction.Back;
          return true;
        }
        break;

      case CameraCharacteristics.LENS_FACING_EXTERNAL:
        if (mCameraTypeRequest == CameraModes.Direction.Any ||
            mCameraTypeRequest == CameraModes.Direction.External) {

          mCameraTypeRequest = CameraModes.Direction.External;
          return true;
        }
        break;
    }

    return false;
  }

  private void setICameraMode() {
    if (mICameraModes != null) {
      mICameraModes.onCameraDirection(mCameraTypeRequest);
    }
  }

  // ----------------------------------------------------------------------------
  // public

  public CameraCharacteristics getCameraCharacteristics() {
    return mCameraCharacteristic;
  }

  public CameraModes.Direction getCameraDirection() {
    return mCameraTypeRequest;
  }

  // Cycles through the direction list. With [Back, Front] and current Back it returns Front; with
  // current Front the loop finds nothing after it and wraps to Back. A current value absent from
  // the list, such as Any, also wraps to the first entry.
  public CameraModes.Direction getCameraDirectionNext() {
    if (isNoCameraDirection()) {
      Console.error(getClass(), "No Camera ...");
      return null;
    }

    if (isCameraOneDirection()) {
      return mCameraDirections.get(0);
    }

    boolean isCurrent = false;

    for (CameraModes.Direction cameraDirection : mCameraDirections) {

      if (isCurrent) {
        mCameraTypeRequest = cameraDirection;
        setICameraMode();
        return cameraDirection;
      }

      if (cameraDirection.equals(mCameraTypeRequest)) {
        isCurrent = true;
      }
    }

    mCameraTypeRequest = mCameraDirections.get(0);
    setICameraMode();
    return mCameraTypeRequest;
  }

  public String getCameraId() {
    return mCameraId;
  }

  // Null until a camera is chosen; otherwise the sensor rotation in degrees that Camera2 reports.
  public Integer getCameraOrientation() {
    if (mCameraCharacteristic == null) return null;

    return mCameraCharacteristic.get(CameraCharacteristics.SENSOR_ORIENTATION);
  }

  public boolean isChoosenFront() {
    return mCameraTypeRequest == CameraModes.Direction.Front;
  }

  // Clears only the id; the characteristics of the last chosen camera stay in place.
  public void resetCameraId() {
    mCameraId = null;
  }

  public void setCameraIdAndCharacterics() {
    if (mContext == null) return;

    CameraManager manager =
       (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);

    if (manager == null) return;

    try {
      for (final String cameraId : manager.getCameraIdList()) {

        if (Text.isEmpty(cameraId)) continue;

        final CameraCharacteristics characteristic = manager.getCameraCharacteristics(cameraId);

        // The first match wins. If none matches, the id and characteristics keep their previous
        // values, which are null on first use.
        if (isCameraChosen(characteristic)) {
          mCameraId = cameraId;
          mCameraCharacteristic = characteristic;
          return;
        }
      }

    } catch (CameraAccessException ex) {
      Console.exception(getClass(), ex);
    }
  }

}
