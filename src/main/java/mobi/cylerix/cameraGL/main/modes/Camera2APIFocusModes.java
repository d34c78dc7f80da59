/*
 * Reads the autofocus modes a Camera2 camera advertises and turns them into a list of Focus
 * ordinals with no duplicates, held in the inherited list. It also maps the chosen Focus back to a
 * Camera2 AF constant. The constructor fills the list once. The setters then pick a mode and fall
 * back to Off when the camera does not list it. getFocusMode converts the current choice to the
 * CONTROL_AF_MODE value used by capture requests and results. If setup finds no matching camera or
 * fails, the list stays null, so every setter stores Off.
 */
package mobi.cylerix.cameraGL.main.modes;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureResult;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Camera2APIFocusModes extends FocusModes
{
    public Camera2APIFocusModes(Context context, String cameraID)
    {
        setFocusModes(context, cameraID);
    }

// API

    public int getFocusMode()
    {
        return mappingFromFocusMode(mFocusMode);
    }

    /**
     * Picture taking uses single-shot Auto focus, and preview uses continuous-picture focus, as
     * the Focus enum's own comments describe.
     */
    public void setFocusPicture()
    {
        setFocusMode(Focus.Auto);
    }

    public void setFocusPreview()
    {
        setFocusMode(Focus.Picture);
    }

    public void setFocusVideo()
    {
        setFocusMode(Focus.Video);
    }

// API END

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int[] getFocusModes(CameraCharacteristics characteristics)
    {
        if(characteristics == null)
            return null;

        return characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
    }

    /**
     * A mode that was never set is null and is treated as Off, so it maps to CONTROL_AF_MODE_OFF.
     */
    private int mappingFromFocusMode(Focus mode)
    {
        Focus modeLocal;

        if(mode == null)
            modeLocal = Focus.Off;
        else
            modeLocal = mode;

        switch(modeLocal)
        {
            case Auto:
                return CaptureResult.CONTROL_AF_MODE_AUTO;

            case Edof:
                return CaptureResult.CONTROL_AF_MODE_EDOF;

            case Macro:
                return CaptureResult.CONTROL_AF_MODE_MACRO;

            case Picture:
                return CaptureResult.CONTROL_AF_MODE_CONTINUOUS_PICTURE;

            case Video:
                return CaptureResult.CONTROL_AF_MODE_CONTINUOUS_VIDEO;

            case Off:
            default:
                return CaptureResult.CONTROL_AF_MODE_OFF;
        }
    }

    /**
     * Keeps the order in which modes first appear and adds each Focus once; any constant not
     * matched here counts as Off. Example: [AUTO, CONTINUOUS_PICTURE, AUTO, OFF] gives [3, 1, 0],
     * since Auto has ordinal 3, Picture 1 and Off 0.
     */
    private List<Integer> mappingToFocusModes(int[] modes)
    {
        List<Integer> focusModesList = new ArrayList<>();

        for(int index = 0; index < modes.length; index++)
            switch(modes[index])
            {
                case CaptureResult.CONTROL_AF_MODE_AUTO:
                    if(isNotInList(focusModesList, Focus.Auto))
                        focusModesList.add(Focus.Auto.ordinal());
                    break;

                case CaptureResult.CONTROL_AF_MODE_EDOF:
                    if(isNotInList(focusModesList, Focus.Edof))
                        focusModesList.add(Focus.Edof.ordinal());
                    break;

                case CaptureResult.CONTROL_AF_MODE_MACRO:
                    if(isNotInList(focusModesList, Focus.Macro))
                        focusModesList.add(Focus.Macro.ordinal());
                    break;

                case CaptureResult.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
                    if(isNotInList(focusModesList, Focus.Picture))
                        focusModesList.add(Focus.Picture.ordinal());
                    break;

                case CaptureResult.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                    if(isNotInList(focusModesList, Focus.Video))
                        focusModesList.add(Focus.Video.ordinal());
                    break;

                case CaptureResult.CONTROL_AF_MODE_OFF:
                default:
                    if(isNotInList(focusModesList, Focus.Off))
                        focusModesList.add(Focus.Off.ordinal());
                    break;
            }

        return focusModesList;
    }

    /**
     * Only a mode the camera advertised is kept. Any other mode, including null, becomes Off, even
     * when Off itself is not in the list.
     */
    private void setFocusMode(Focus focus)
    {
        if(isInList(focus))
            mFocusMode = focus;
        else
            mFocusMode = Focus.Off;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setFocusModes(Context context, String cameraID)
    {
        // Without a context or a non-empty ID there is nothing to query, and the list stays null.
        if(context == null || cameraID == null || cameraID.isEmpty())
            return;

        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        if(manager == null)
            return;

        try
        {
            // The ID is first matched against the manager's list, so an unknown ID leaves the list
            // untouched instead of querying characteristics for it. The break stops the search
            // after the match.
            for(String id: manager.getCameraIdList())
            {
                if(id == null || id.isEmpty())
                    continue;

                if(!id.equals(cameraID))
                    continue;

                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraID);

                if(characteristics != null)
                    this.mFocusModesList = mappingToFocusModes(getFocusModes(characteristics));

                break;
            }
        }
        catch(CameraAccessException exception)
        {
            // On an access failure the list keeps its prior value, which is null when called from
            // the constructor, so later setters fall back to Off.
            Log.e("Camera2APIFocusModes", "setFocusModes: " + exception.toString());
        }
    }
}
