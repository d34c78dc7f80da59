/*
 * Builds the cycle list of aspect ratios from a fixed default pair for each mode, made of one real
 * ratio plus a 1:1 entry created with the extra flag, together with the ratios the camera natively
 * supports. setRatios copies the defaults and swaps the real default for a native ratio when the
 * camera lacks it. It then picks the start entry, applies it and places the cursor after it;
 * nextRatio cycles through the list from there.
 */
package mobi.cylerix.camera.controllers;

import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.camera.model.RatioModel;

public class NativeAndDummyRatiosController extends BaseRatiosController {

    private List<RatioModel> mNativeRatios;
    private List<RatioModel> mNativeAndDummyRatios;
    private List<RatioModel> mDefaultRatiosPhoto = new ArrayList<RatioModel>() {{
        add(new RatioModel(3, 4));
        add(new RatioModel(1, 1, true));
    }};
    private List<RatioModel> mDefaultRatiosVideo = new ArrayList<RatioModel>() {{
        add(new RatioModel(9, 16));
        add(new RatioModel(1, 1, true));
    }};

    /**
     * Seeds mRatioX and mRatioY before setRatios runs, so getRatioX and getRatioY return 1:1, 9:16
     * or 3:4 even though no ratio has been applied or reported yet.
     */
    public NativeAndDummyRatiosController(IBaseRatiosController iBaseRatiosController, boolean isVideoMode, boolean is1To1) {

        super(iBaseRatiosController);

        if (is1To1) {
            mRatioX = 1;
            mRatioY = 1;
        } else {
            if (isVideoMode) {
                mRatioX = (int) mDefaultRatiosVideo.get(0).getRatioX();
                mRatioY = (int) mDefaultRatiosVideo.get(0).getRatioY();
            } else {
                mRatioX = (int) mDefaultRatiosPhoto.get(0).getRatioX();
                mRatioY = (int) mDefaultRatiosPhoto.get(0).getRatioY();
            }
        }

    }

    /**
     * Skips dummy entries and returns at most one model: the first non-dummy default whose name
     * matches no native ratio. The break ends the search there.
     */
    private List<RatioModel> getNotInNativeRatios(List<RatioModel> models) {

        List<RatioModel> notNativeModels = new ArrayList<>();

        for (RatioModel defaultRatioModel : models) {

            if (defaultRatioModel.isDummy()) continue;
            boolean isFound = false;

            for (RatioModel nativeRatioModel : mNativeRatios) {
                if (defaultRatioModel.getRatioName().equals(nativeRatioModel.getRatioName())) {
                    isFound = true;
                    break;
                }
            }

            if (!isFound) {
                notNativeModels.add(defaultRatioModel);
                break;
            }

        }

        return notNativeModels;
    }

    /**
     * index counts notNative entries rather than positions in defaultList. The single entry from
     * getNotInNativeRatios therefore replaces position 0, which holds the non-dummy ratio in both
     * default lists. An empty native list replaces nothing. E.g. photo defaults [3:4, 1:1] with
     * native [A], where A's name differs from 3:4's, give [A, 1:1].
     */
    private void replaceNotNativeRatios(List<RatioModel> defaultList, List<RatioModel> notNative) {

        int replaced     = 0;
        int index        = 0;

        for (RatioModel notNativeRatioModel : notNative) {

            for (RatioModel defaultRatioModel : defaultList) {

                if (defaultRatioModel.getRatioName().equals(notNativeRatioModel.getRatioName())) {

                    if (replaced == mNativeRatios.size()) return;

                    defaultList.set(index, mNativeRatios.get(replaced));
                    replaced ++;
                    break;

                }

            }

            index ++;

        }

    }

    /**
     * Replacement works on the copy in mNativeAndDummyRatios, so later calls still start from the
     * unchanged default lists.
     */
    private void setRatiosList(List<RatioModel> defaultRatios) {

        for (RatioModel model: defaultRatios) mNativeAndDummyRatios.add(model);

        List<RatioModel> notNative = getNotInNativeRatios(defaultRatios);
        replaceNotNativeRatios(mNativeAndDummyRatios, notNative);

    }

    private void setStartRatioName(boolean is1To1) {

        if (is1To1) {

            RatioModel ratioModel = null;
            RatioModel ratioModelToCompare = new RatioModel(1, 1, true);

            for (RatioModel model : mNativeAndDummyRatios) {

                if (model.getRatioName().equals(ratioModelToCompare.getRatioName())) {
                    ratioModel = model;
                    break;
                }

            }

            // With no matching entry, mStartRatio keeps its previous value.
            if (ratioModel != null) mStartRatio = ratioModel;

        } else {

            mStartRatio = mNativeAndDummyRatios.get(0);

        }

    }

    public void nextRatio() {
        nextRatio(mNativeAndDummyRatios);
    }

    /**
     * Must run before nextRatio, which reads mNativeAndDummyRatios. The start ratio is applied and
     * reported first and the cursor then moves past it, so the first nextRatio shows the following
     * entry.
     */
    public void setRatios(List<RatioModel> nativeRatios, boolean isVideoMode, boolean is1To1) {

        mNativeRatios          = nativeRatios;
        mNativeAndDummyRatios  = new ArrayList<>();
        List<RatioModel> ratios = isVideoMode ? mDefaultRatiosVideo : mDefaultRatiosPhoto;

        setRatiosList(ratios);
        setStartRatioName(is1To1);

        setRatioOnStart(mStartRatio);
        setIteratorOnStart(mNativeAndDummyRatios, mStartRatio.getRatioName());

    }

}
