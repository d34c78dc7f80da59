/*
 * Translates focus modes between legacy android.hardware.Camera strings and the CameraModes.Focus
 * enum. The constructor fills the inherited mFocusModesList with ordinals of the modes the camera
 * reports. setFocusMode accepts only a mode that isInList approves and stores Off otherwise, and
 * getFocusMode turns the stored enum back into a Camera.Parameters string.
 */
package mobi.cylerix.cameraGL.main.modes;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.cameraGL.tools.Text;

public class Camera1APIFocusModes extends FocusModes
{
    /**
     * No focus mode is chosen here, so getFocusMode reports whatever the inherited field holds
     * until a setter runs.
     */
    public Camera1APIFocusModes(Camera.Parameters parameters)
    {
        setFocusModes(parameters);
    }

    private List<String> getFocusModes(Camera.Parameters parameters)
    {
        if(parameters == null)
        {
            return null;
        }

        return parameters.getSupportedFocusModes();
    }

    /**
     * Null maps to continuous picture. Auto, Off and any enum without a case here fall to
     * FOCUS_MODE_AUTO, so an unsupported request that setFocusMode turned into Off still reads as
     * auto focus.
     */
    private String mappingFromFocusMode(CameraModes.Focus focusMode)
    {
        if(focusMode == null)
        {
            focusMode = CameraModes.Focus.Picture;
        }

        String strValue;

        switch(focusMode)
        {
            case Picture: strValue = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE; break;
            case Video: strValue = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO; break;
            case Edof: strValue = Camera.Parameters.FOCUS_MODE_EDOF; break;
            case Macro: strValue = Camera.Parameters.FOCUS_MODE_MACRO; break;
            default: strValue = Camera.Parameters.FOCUS_MODE_AUTO; break;
        }

        return strValue;
    }

    /**
     * Returns null for a null or empty list. Five strings are recognised; others, such as
     * FOCUS_MODE_INFINITY or FOCUS_MODE_FIXED, and empty strings are skipped. isNotInList gates
     * each add, and the order follows the device's list.
     */
    private List<Integer> mappingToFocusModes(List<String> strValues)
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
                if(strValue.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                {
                    if(isNotInList(intValues, CameraModes.Focus.Picture))
                    {
                        intValues.add(CameraModes.Focus.Picture.ordinal());
                    }
                }
                else if(strValue.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                {
                    if(isNotInList(intValues, CameraModes.Focus.Video))
                    {
                        intValues.add(CameraModes.Focus.Video.ordinal());
                    }
                }
                else if(strValue.equals(Camera.Parameters.FOCUS_MODE_AUTO))
                {
                    if(isNotInList(intValues, CameraModes.Focus.Auto))
                    {
                        intValues.add(CameraModes.Focus.Auto.ordinal());
                    }
                }
                else if(strValue.equals(Camera.Parameters.FOCUS_MODE_EDOF))
                {
                    if(isNotInList(intValues, CameraModes.Focus.Edof))
                    {
                        intValues.add(CameraModes.Focus.Edof.ordinal());
                    }
                }
                else if(strValue.equals(Camera.Parameters.FOCUS_MODE_MACRO))
                {
                    if(isNotInList(intValues, CameraModes.Focus.Macro))
                    {
                        intValues.add(CameraModes.Focus.Macro.ordinal());
                    }
                }
            }
        }

        return intValues;
    }

    /**
     * Null parameters leave the list untouched.
     */
    private void setFocusModes(Camera.Parameters parameters)
    {
        if(parameters == null)
        {
            return;
        }

        mFocusModesList = mappingToFocusModes(getFocusModes(parameters));
    }

    public String getFocusMode()
    {
        return mappingFromFocusMode(mFocusMode);
    }

    public void setFocusMode(CameraModes.Focus focusMode)
    {
        if(isInList(focusMode))
        {
            mFocusMode = focusMode;
        }
        else
        {
            mFocusMode = CameraModes.Focus.Off;
        }
    }

    /**
     * Requests Auto, not Picture. On a camera without FOCUS_MODE_AUTO the mode becomes Off, and
     * getFocusMode still returns FOCUS_MODE_AUTO.
     */
    public void setFocusPicture()
    {
        setFocusMode(CameraModes.Focus.Auto);
    }

    public void setFocusPreview()
    {

    }

    /**
     * Falls back to Off, which is reported as FOCUS_MODE_AUTO, when continuous video is not in the
     * list.
     */
    public void setFocusVideo()
    {
        setFocusMode(CameraModes.Focus.Video);
    }
}
