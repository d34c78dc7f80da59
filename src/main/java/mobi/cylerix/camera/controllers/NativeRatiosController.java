/*
 * Cycles through the camera's native ratio list. setRatios applies and reports the given start
 * ratio and places the cursor after the entry with the same name, and nextRatio advances from
 * there.
 */
package mobi.cylerix.camera.controllers;

import java.util.List;

import mobi.cylerix.camera.model.RatioModel;

public class NativeRatiosController extends BaseRatiosController {

    private List<RatioModel> mNativeRatios;

    public NativeRatiosController(IBaseRatiosController iBaseRatiosController) {
        super(iBaseRatiosController);
    }

    public void nextRatio() {
        nextRatio(mNativeRatios);
    }

    public void setRatios(RatioModel startRatio, List<RatioModel> nativeRatios) {

        mStartRatio   = startRatio;
        mNativeRatios = nativeRatios;

        setRatioOnStart(mStartRatio);
        setIteratorOnStart(mNativeRatios, mStartRatio.getRatioName());

    }

}
