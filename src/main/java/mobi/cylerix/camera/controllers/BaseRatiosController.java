/*
 * Tracks the applied aspect ratio and a cyclic cursor into a ratio list for subclasses. Applying a
 * ratio stores its X and Y truncated to int, keeps the model and notifies the listener if one was
 * given. The cursor holds the index that the next nextRatio call will apply.
 */
package mobi.cylerix.camera.controllers;

import java.util.List;

import mobi.cylerix.camera.model.RatioModel;

public class BaseRatiosController {
    private IBaseRatiosController mIBaseRatiosController;

    protected int mRatioX;
    protected int mRatioY;

    protected RatioModel mStartRatio;
    protected RatioModel mCurrentRatio;
    protected int mIterator;

    public BaseRatiosController(IBaseRatiosController iBaseRatiosController) {
        mIBaseRatiosController = iBaseRatiosController;
    }

    private int getIterator(List<RatioModel> ratios, int iterator) {
        return iterator > ratios.size() - 1 ? 0 : iterator;
    }

    private void setCurrentRatio(RatioModel ratio) {
        mRatioX = (int) ratio.getRatioX();
        mRatioY = (int) ratio.getRatioY();
        mCurrentRatio = ratio;
        if (mIBaseRatiosController != null) mIBaseRatiosController.onAspectRatioChanged(ratio);
    }

    /**
     * Puts the cursor one past the entry named startRatio, wrapping to 0 when that entry is last.
     * With no match, mIterator keeps its old value.
     */
    private void setIterator(List<RatioModel> ratios, String startRatio) {
        int iterator = 0;
        for (RatioModel model: ratios) {
            if (model.getRatioName().equals(startRatio)) {
                iterator++;
                mIterator = getIterator(ratios, iterator);
                break;
            }
            iterator++;
        }
    }

    /**
     * Wraps, applies, then advances. With 3 ratios and mIterator 2, it applies index 2 and leaves
     * 3, which the next call wraps to 0.
     */
    protected void nextRatio(List<RatioModel> ratios) {
        mIterator = getIterator(ratios, mIterator);
        setCurrentRatio(ratios);
        mIterator++;
    }

    protected void setCurrentRatio(List<RatioModel> ratios) {
        setCurrentRatio(ratios.get(mIterator));
    }

    protected void setIteratorOnStart(List<RatioModel> ratios, String startName) {
        setIterator(ratios, startName);
    }

    protected void setRatioOnStart(RatioModel startRatio) {
        setCurrentRatio(startRatio);
    }

    public RatioModel getCurrent() {
        return mCurrentRatio;
    }

    public int getRatioX() {
        return mRatioX;
    }

    public int getRatioY() {
        return mRatioY;
    }

}
