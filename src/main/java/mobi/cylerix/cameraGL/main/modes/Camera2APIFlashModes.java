/*
 * Derives flash choices for a camera2 device from its auto-exposure modes, since camera2 expresses
 * flash through CONTROL_AE_MODE values. The constructor looks up the camera's characteristics by
 * id and converts CONTROL_AE_AVAILABLE_MODES into CameraModes.Flash ordinals in the inherited
 * mFlashModesList. It also records whether plain CONTROL_AE_MODE_ON exists, and only then sets the
 * mode, because setFlashMode checks the list. getFlashModeNr converts the stored enum back into a
 * CaptureRequest AE mode.
 */
package mobi.cylerix.cameraGL.main.modes;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Camera2APIFlashModes extends FlashModes
{
    /**
     * Set while mapping the available modes; it decides whether Off means auto exposure on without
     * flash or auto exposure off entirely. It stays false unless setFlashModes finds the camera
     * with flash available.
     */
    private boolean mIsAEModeOn;

    public Camera2APIFlashModes(Context context, String cameraId)
    {
        setFlashModes(context, cameraId);
        setFlashMode(null);
    }

    @TargetApi(21)
    private int[] getFlashModes(CameraCharacteristics characteristics)
    {
        if(characteristics == null)
        {
            return null;
        }

        return characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
    }

    /**
     * Null means Off. Off and the default both depend on mIsAEModeOn, so their result only
     * reflects the device after mappingToFlashModes has run. The other three modes map to their
     * flash-specific AE constants.
     */
    private int mappingFromFlashMode(CameraModes.Flash flashMode)
    {
        if(flashMode == null)
        {
            flashMode = CameraModes.Flash.Off;
        }

        int intValue;

        switch(flashMode)
        {
            case Off:
                intValue = (mIsAEModeOn) ? CaptureRequest.CONTROL_AE_MODE_ON : CaptureRequest.CONTROL_AE_MODE_OFF;
                break;

            case On:
                intValue = CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH;
                break;

            case Auto:
                intValue = CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH;
                break;

            case RedEyes:
                intValue = CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE;
                break;

            default:
                intValue = (mIsAEModeOn) ? CaptureRequest.CONTROL_AE_MODE_ON : CaptureRequest.CONTROL_AE_MODE_OFF;
                break;
        }

        return intValue;
    }

    /**
     * Clears mIsAEModeOn first so a repeat call cannot keep a stale value. CONTROL_AE_MODE_ON and
     * any unrecognised value, including CONTROL_AE_MODE_OFF, map to Off, but only
     * CONTROL_AE_MODE_ON sets the flag. Example: CONTROL_AE_MODE_ON then
     * CONTROL_AE_MODE_ON_AUTO_FLASH gives Off then Auto and sets the flag, so Off later maps back
     * to CONTROL_AE_MODE_ON.
     */
    private List<Integer> mappingToFlashModes(int[] intValues)
    {
        List<Integer> resultList = new ArrayList<Integer>();

        int intValue;

        mIsAEModeOn = false;

        for(int i = 0; i < intValues.length; i++)
        {
            intValue = intValues[i];

            switch(intValue)
            {
                case CaptureRequest.CONTROL_AE_MODE_ON:
                    mIsAEModeOn = true;

                    if(isNotInList(resultList, CameraModes.Flash.Off))
                    {
                        resultList.add(CameraModes.Flash.Off.ordinal());
                    }

                    break;

                case CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH:
                    if(isNotInList(resultList, CameraModes.Flash.Auto))
                    {
                        resultList.add(CameraModes.Flash.Auto.ordinal());
                    }

                    break;

                case CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH:
                    if(isNotInList(resultList, CameraModes.Flash.On))
                    {
                        resultList.add(CameraModes.Flash.On.ordinal());
                    }

                    break;

                case CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE:
                    if(isNotInList(resultList, CameraModes.Flash.RedEyes))
                    {
                        resultList.add(CameraModes.Flash.RedEyes.ordinal());
                    }

                    break;

                default:
                    if(isNotInList(resultList, CameraModes.Flash.Off))
                    {
                        resultList.add(CameraModes.Flash.Off.ordinal());
                    }

                    break;
            }
        }

        return resultList;
    }

    /**
     * Nothing changes for a null context, a null or empty id, a missing CameraManager, or an id
     * absent from getCameraIdList. The list is filled only when FLASH_INFO_AVAILABLE is true, and
     * the loop returns after the first matching id. A CameraAccessException is logged and leaves
     * the list as it was.
     */
    @TargetApi(21)
    private void setFlashModes(Context context, String cameraId)
    {
        if(context == null || cameraId == null || cameraId.isEmpty())
        {
            return;
        }

        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        if(cameraManager == null)
        {
            return;
        }

        String listedCameraId;
        CameraCharacteristics cameraChar;

        try
        {
            String[] cameraIds = cameraManager.getCameraIdList();

            for (int i = 0; i < cameraIds.length; i++)
            {
                listedCameraId = cameraIds[i];

                if(listedCameraId == null || listedCameraId.isEmpty() || !listedCameraId.equals(cameraId))
                {
                    continue;
                }

                cameraChar = cameraManager.getCameraCharacteristics(cameraId);

                if(cameraChar != null && cameraChar.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))
                {
                    mFlashModesList = mappingToFlashModes(getFlashModes(cameraChar));
                }

                return;
            }
        }
        catch(CameraAccessException e)
        {
            Log.e("Camera2APIFlashModes", "setFlashModes: " + e.toString());
        }
    }

    public CameraModes.Flash getFlashMode()
    {
        return mFlashMode;
    }

    public String getFlashModeName()
    {
        return (mFlashMode == null) ? "None" : mFlashMode.toString();
    }

    public int getFlashModeNr()
    {
        return mappingFromFlashMode(mFlashMode);
    }

    /**
     * Unlike the camera1 variant, this checks the mode with isInList, and any rejected mode
     * becomes Off; the constructor passes null here.
     */
    public void setFlashMode(CameraModes.Flash flashMode)
    {
        if(isInList(flashMode))
        {
            mFlashMode = flashMode;
        }
        else
        {
            mFlashMode = CameraModes.Flash.Off;
        }
    }
}
