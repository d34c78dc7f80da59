/*
 * Translates flash modes between the legacy android.hardware.Camera string values and the
 * CameraModes.Flash enum. The constructor reads the camera's supported modes into the inherited
 * mFlashModesList as enum ordinals, then selects Off. getFlashModeMapped turns the current enum
 * back into the matching Camera.Parameters string.
 */
package mobi.cylerix.cameraGL.main.modes;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.cameraGL.tools.Text;

public class Camera1APIFlashModes extends FlashModes
{
    public Camera1APIFlashModes(Camera.Parameters parameters)
    {
        setFlashModes(parameters);
        setFlashMode(CameraModes.Flash.Off);
    }

    /**
     * Null parameters give null, which the mapping then turns into a null list.
     */
    private List<String> getFlashModes(Camera.Parameters parameters)
    {
        if(parameters == null)
        {
            return null;
        }

        return parameters.getSupportedFlashModes();
    }

    /**
     * A null mode is treated as Off, and the default branch also yields the off string.
     */
    private String mappingFromFlashMode(CameraModes.Flash flashMode)
    {
        if(flashMode == null)
        {
            flashMode = CameraModes.Flash.Off;
        }

        String strValue;

        switch(flashMode)
        {
            case Off: strValue = Camera.Parameters.FLASH_MODE_OFF; break;
            case On: strValue = Camera.Parameters.FLASH_MODE_ON; break;
            case Auto: strValue = Camera.Parameters.FLASH_MODE_AUTO; break;
            case RedEyes: strValue = Camera.Parameters.FLASH_MODE_RED_EYE; break;
            default: strValue = Camera.Parameters.FLASH_MODE_OFF; break;
        }

        return strValue;
    }

    /**
     * Returns null rather than an empty list when nothing is reported. Strings are read in device
     * order, and empty ones or values with no enum counterpart, such as FLASH_MODE_TORCH, are
     * skipped. Each add is gated by the inherited isNotInList. For FLASH_MODE_OFF, FLASH_MODE_AUTO
     * and FLASH_MODE_TORCH the result is the Off and Auto ordinals.
     */
    private List<Integer> mappingToFlashModes(List<String> strValues)
    {
        if(strValues == null || strValues.size() == 0)
        {
            return null;
        }

        List<Integer> intValues = new ArrayList<Integer>();

        String strValue;

        for(int i = 0; i < strValues.size(); i++)
        {
            strValue = strValues.get(i);

            if(!Text.isEmpty(strValue))
            {
                if(strValue.equals(Camera.Parameters.FLASH_MODE_OFF))
                {
                    if(isNotInList(intValues, CameraModes.Flash.Off))
                    {
                        intValues.add(CameraModes.Flash.Off.ordinal());
                    }
                }
                else if(strValue.equals(Camera.Parameters.FLASH_MODE_ON))
                {
                    if(isNotInList(intValues, CameraModes.Flash.On))
                    {
                        intValues.add(CameraModes.Flash.On.ordinal());
                    }
                }
                else if(strValue.equals(Camera.Parameters.FLASH_MODE_AUTO))
                {
                    if(isNotInList(intValues, CameraModes.Flash.Auto))
                    {
                        intValues.add(CameraModes.Flash.Auto.ordinal());
                    }
                }
                else if(strValue.equals(Camera.Parameters.FLASH_MODE_RED_EYE))
                {
                    if(isNotInList(intValues, CameraModes.Flash.RedEyes))
                    {
                        intValues.add(CameraModes.Flash.RedEyes.ordinal());
                    }
                }
            }
        }

        return intValues;
    }

    /**
     * With null parameters the list is left as it was.
     */
    private void setFlashModes(Camera.Parameters parameters)
    {
        if(parameters == null)
        {
            return;
        }

        mFlashModesList = mappingToFlashModes(getFlashModes(parameters));
    }

    public CameraModes.Flash getFlashMode()
    {
        return mFlashMode;
    }

    public String getFlashModeMapped()
    {
        return mappingFromFlashMode(mFlashMode);
    }

    /**
     * Reports "None" only when the mode is null; otherwise it returns the enum name.
     */
    public String getFlashModeName()
    {
        return (mFlashMode == null) ? "None" : mFlashMode.toString();
    }

    /**
     * Stores the mode without checking it against the supported list; null is accepted and later
     * maps to the off string.
     */
    public void setFlashMode(CameraModes.Flash flashMode)
    {
        mFlashMode = flashMode;
    }
}
