/*
 * Adapts Camera2 flash handling, where flash is expressed through auto-exposure modes. The
 * constructor looks up the camera by id and, if it has a flash, reads its available AE modes and
 * turns them into Flash ordinals. It records whether plain AE_MODE_ON was available, so Off can be
 * sent back as auto exposure without flash rather than exposure control off. A requested mode is
 * kept only if the inherited list check accepts it; otherwise Off is used.
 */
package mobi.cylerix.camera.modes;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Camera2APIFlashModes extends FlashModes {

    /**
     * True only when CONTROL_AE_MODE_ON appeared in the array last mapped by mappingToFlashModes.
     */
    private boolean mIsAEModeOn;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int[] getFlashModes(CameraCharacteristics cameraCharacteristics) {

        if (cameraCharacteristics == null) return null;

        return cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);

    }

    private int mappingFromFlashMode(CameraModes.Flash flashMode) {

        if (flashMode == null) flashMode = CameraModes.Flash.Off;

        switch (flashMode) {

            case Auto:
                return CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH;

            case On:
                return CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH;

            case RedEyes:
                return CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE;

            default:
                // Off and any constant without a case use mIsAEModeOn to choose between the two
                // non-flash AE modes.
                return mIsAEModeOn ? CaptureRequest.CONTROL_AE_MODE_ON : CaptureRequest.CONTROL_AE_MODE_OFF;

        }

    }

    private List<Integer> mappingToFlashModes(int[] flashModes) {

        List<Integer> flashModesList = new ArrayList<Integer>();

        // Reset before the scan, so a value from an earlier mapping cannot carry over.
        mIsAEModeOn = false;

        for (int i = 0; i < flashModes.length; i++) {

            switch (flashModes[i]) {

                // Plain AE on means exposure without flash, which counts as the Off choice here.
                case CaptureRequest.CONTROL_AE_MODE_ON:

                    mIsAEModeOn = true;

                    if (isNotInList(flashModesList, CameraModes.Flash.Off)) {

                        flashModesList.add(CameraModes.Flash.Off.ordinal());

                    }

                    break;

                case CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH:

                    if (isNotInList(flashModesList, CameraModes.Flash.On)) {

                        flashModesList.add(CameraModes.Flash.On.ordinal());

                    }

                    break;

                case CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH:

                    if (isNotInList(flashModesList, CameraModes.Flash.Auto)) {

                        flashModesList.add(CameraModes.Flash.Auto.ordinal());

                    }

                    break;

                case CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE:

                    if (isNotInList(flashModesList, CameraModes.Flash.RedEyes)) {

                        flashModesList.add(CameraModes.Flash.RedEyes.ordinal());

                    }

                    break;

                // Any other AE mode, such as CONTROL_AE_MODE_OFF, also counts as Off, and Off is
                // kept only once. For example, [ON, ON_AUTO_FLASH] gives [Off, Auto] with
                // mIsAEModeOn true.
                default:

                    if (isNotInList(flashModesList, CameraModes.Flash.Off)) {

                        flashModesList.add(CameraModes.Flash.Off.ordinal());

                    }

                    break;

            }

        }

        return flashModesList;

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setFlashModes(Context context, String cameraDeviceId) {

        if (context == null || cameraDeviceId == null || cameraDeviceId.isEmpty()) return;

        CameraManager cameraManager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);

        if (cameraManager == null) return;

        try {

            // Scans the device's camera ids for the requested one and stops at the first match; if
            // it is absent, or the camera has no flash, mFlashModesList is left as it was.
            for (String id : cameraManager.getCameraIdList()) {

                if (id != null && !id.isEmpty() && id.equals(cameraDeviceId)) {

                    CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraDeviceId);

                    if (cameraCharacteristics != null) {

                        if (cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {

                            mFlashModesList = mappingToFlashModes(getFlashModes(cameraCharacteristics));

                        }

                    }

                    break;

                }

            }

        }

        catch (CameraAccessException cameraAccessException) {

            // An access failure is only logged, so the flash list stays unchanged and the
            // constructor carries on.
            Log.e("Camera2APIFlashModes", "setFlashModes: " + cameraAccessException.toString());

        }

    }

    public Camera2APIFlashModes(Context context, String cameraId) {

        setFlashModes(context, cameraId);

        // Starts from null, so the mode becomes Off when the parent's list check rejects null.
        setFlashMode(null);

    }

    public CameraModes.Flash getFlashMode() {

        return mFlashMode;

    }

    public String getFlashModeName() {

        return mFlashMode == null ? "None" : mFlashMode.toString();

    }

    /**
     * Returns the CaptureRequest AE mode for the current choice; for example, Auto gives
     * CONTROL_AE_MODE_ON_AUTO_FLASH.
     */
    public int getFlashModeNr() {

        return mappingFromFlashMode(mFlashMode);

    }

    public void setFlashMode(CameraModes.Flash flashMode) {

        if (super.isInList(flashMode)) mFlashMode = flashMode;

        else mFlashMode = CameraModes.Flash.Off;

    }

}
