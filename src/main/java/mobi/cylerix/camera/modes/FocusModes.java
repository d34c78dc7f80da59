/*
 * Base for focus handling: keeps the available modes as Focus ordinals in mFocusModesList and the
 * current choice in mFocusMode, both filled by subclasses.
 */
package mobi.cylerix.camera.modes;

import java.util.List;

public class FocusModes extends CameraModes {
    protected Focus mFocusMode;
    protected List<Integer> mFocusModesList;

    protected boolean isInList(Focus focusMode) {
        return isInModesList(mFocusModesList, focusMode);
    }

    public boolean isModes() {
        return isModes(mFocusModesList);
    }

    /**
     * True with no modes, or with one listed mode while Off is selected.
     */
    public boolean isNoAny() {
        return !isModes() ||
                mFocusModesList.size() == 1 && mFocusMode == Focus.Off;
    }

    /**
     * Also true while mFocusMode is still null.
     */
    public boolean isNoAutoSelected() { return mFocusMode != Focus.Auto; }

    protected boolean isNotInList(List<Integer> focusModesList, Focus focusMode) {
        return !isInModesList(focusModesList, focusMode);
    }
}
