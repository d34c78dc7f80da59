/*
 * Tracks a list of Flash ordinals, the current Flash mode, and an index into that list which
 * setNext advances cyclically.
 */
package mobi.cylerix.cameraGL.main.modes;

import java.util.List;

public class FlashModes extends CameraModes
{
    protected Flash mFlashMode;

    protected int mIteratorFlashModesList;
    protected List<Integer> mFlashModesList;

    protected boolean isInList(Flash flash)
    {
        return isInModesList(mFlashModesList, flash);
    }

    public boolean isModes()
    {
        return isModes(mFlashModesList);
    }

    public boolean isNoAny()
    {
        // True when no flash choice is offered: either the list is empty, or it has one entry and
        // the current mode is Off.
        return (!isModes() || (mFlashModesList.size() == 1 && mFlashMode == Flash.Off));
    }

    protected boolean isNotInList(List<Integer> flashModesList, Flash flash)
    {
        return !isInModesList(flashModesList, flash);
    }

    public void setNext()
    {
        if(mFlashModesList == null || mFlashModesList.size() == 0)
            return;

        // Wraps to 0 after the last entry. The index starts at 0, so with 3 modes successive calls
        // give 1, 2, 0, 1.
        mIteratorFlashModesList = mIteratorFlashModesList < mFlashModesList.size() - 1 ? (mIteratorFlashModesList + 1) : 0;

        // Each stored value is a Flash ordinal, so it indexes Flash.values() directly.
        mFlashMode = Flash.values()[mFlashModesList.get(mIteratorFlashModesList)];
    }
}
