/*
 * Holds a camera's available flash modes as Flash ordinals and cycles through them. setIterator
 * places a cursor on a given mode, and setNext advances the cursor with wraparound and updates
 * mFlashMode to match.
 */
package mobi.cylerix.camera.modes;

import java.util.List;

public class FlashModes extends CameraModes {
    protected static boolean IS_USE_RED_EYES;
    protected Flash mFlashMode;
    protected List<Integer> mFlashModesList;
    protected int mIteratorFlashModesList;

    protected boolean isInList(Flash flashMode) {
        return isInModesList(mFlashModesList, flashMode);
    }

    public boolean isModes() {
        return isModes(mFlashModesList);
    }

    /**
     * True when there are no modes, or when the list has one entry and the selection is Off.
     */
    public boolean isNoAny() {
        return !isModes() ||
                mFlashModesList.size() == 1 && mFlashMode == Flash.Off;
    }

    protected boolean isNotInList(List<Integer> flashModesList, Flash flashMode) {
        return !isInModesList(flashModesList, flashMode);
    }

    /**
     * Leaves the cursor unchanged when the list is empty or the mode is not listed, and never
     * changes mFlashMode itself.
     */
    public void setIterator(Flash flashMode) {
        if (mFlashModesList == null || mFlashModesList.size() == 0) {
        }
        else {
            for (int i=0; i<mFlashModesList.size(); i++) {
                if (flashMode.ordinal() == mFlashModesList.get(i)) {
                    mIteratorFlashModesList = i;
                    break;
                }
            }
        }
    }

    public void setNext() {
        if (mFlashModesList == null || mFlashModesList.size() == 0) {
        }
        else {
            // Pre-increments the cursor and wraps: with 3 modes, a cursor at 2 moves to 0.
            // mFlashMode then takes the ordinal at the new position.
            mIteratorFlashModesList = ++mIteratorFlashModesList < mFlashModesList.size() ? mIteratorFlashModesList : 0;
            int mode = mFlashModesList.get(mIteratorFlashModesList);
            mFlashMode = Flash.values()[mode];
        }
    }
}
