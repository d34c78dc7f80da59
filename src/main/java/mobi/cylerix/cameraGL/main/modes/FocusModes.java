/*
 * Holds the focus modes a camera offers as Focus ordinals, plus the selected Focus.
 * Camera2APIFocusModes fills both, and the checks here read them.
 */
package mobi.cylerix.cameraGL.main.modes;

import java.util.List;

public class FocusModes extends CameraModes
{
    protected Focus mFocusMode;

    protected List<Integer> mFocusModesList;

    protected boolean isInList(Focus focus)
    {
        return isInModesList(mFocusModesList, focus);
    }

    public boolean isModes()
    {
        return isModes(mFocusModesList);
    }

    public boolean isNoAny()
    {
        // True when there is no focus choice: no modes at all, or a single listed mode with Off
        // selected.
        return (!isModes() || (mFocusModesList.size() == 1 && mFocusMode == Focus.Off));
    }

    public boolean isNoAutoSelected()
    {
        // A null mode also counts as not Auto.
        return mFocusMode != Focus.Auto;
    }

    protected boolean isNotInList(List<Integer> focusModesList, Focus focus)
    {
        return !isInModesList(focusModesList, focus);
    }
}
