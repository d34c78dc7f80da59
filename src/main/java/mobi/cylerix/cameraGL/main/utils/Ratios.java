/*
 * Keeps the catalogue of selectable aspect ratios and a wrapping cursor over the ones in use. The
 * constructor loads the full-screen name from resources, builds all twelve entries, then picks the
 * in-use ones in the order of mRatioNamesToUse and numbers them from 0. set(maxWidth, maxHeight)
 * must run before the sizes and scales of the in-use entries mean anything. get and getNext then
 * return the current entry or the following one, wrapping back to the first.
 */
package mobi.cylerix.cameraGL.main.utils;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.cylerix.cameraGL.R;

public class Ratios {
    /**
     * Static but assigned by every constructor, so all instances share whichever resource string
     * was loaded last.
     */
    public static String RATIO_FULLSCREEN;
    public static final String RATIO_11 = "1:1";
    public static final String RATIO_169 = "16:9";
    public static final String RATIO_23 = "2:3";
    public static final String RATIO_32 = "3:2";
    public static final String RATIO_34 = "3:4";
    public static final String RATIO_35 = "3:5";
    public static final String RATIO_43 = "4:3";
    public static final String RATIO_45 = "4:5";
    public static final String RATIO_53 = "5:3";
    public static final String RATIO_54 = "5:4";
    public static final String RATIO_916 = "9:16";

    /**
     * Arrays.asList returns a fixed-size list, so set works but adding or removing would throw.
     * Element 0 holds whatever RATIO_FULLSCREEN was when this field was initialised, which is null
     * before the first constructor runs, so the constructor replaces it. 5:4 and 4:5 are not
     * listed, so they never come into use.
     */
    private List<String> mRatioNamesToUse = Arrays.asList(
            RATIO_FULLSCREEN,
            RATIO_11,
            RATIO_43,
            RATIO_32,
            RATIO_53,
            RATIO_169,
            RATIO_34,
            RATIO_23,
            RATIO_35,
            RATIO_916);

    private ArrayList<RatioData> mAllRatiosList;
    private ArrayList<RatioData> mRatiosListInUse;
    /**
     * Position in mRatiosListInUse; it equals the id of the entry at that position, because ids
     * are handed out in list order.
     */
    private int mListIndex;

    private int mMaxWidth;
    private int mMaxHeight;

    public Ratios(Resources resources) {
        RATIO_FULLSCREEN = resources.getString(R.string.ratio_fullscreen);
        mRatioNamesToUse.set(0, RATIO_FULLSCREEN);
        setRatios();
        setRatiosInUse(mRatioNamesToUse);
    }

    private void setNextRatioIndex() {
        if (mRatiosListInUse == null) {
            return;
        }
        mListIndex = mListIndex + 1 >= mRatiosListInUse.size()
                ? 0
                : mListIndex + 1;
    }

    /**
     * Fits the ratio inside the max box and scales it back up to fill the box. With a 1080x1920
     * box, 3:4 fits at 1080x1440, giving scales 1 and about 1.33. With a 1920x1080 box, 3:4 would
     * be 2560 tall, so it becomes 810x1080, giving scales about 2.37 and 1. Full screen keeps the
     * box size with scale 1; translate values are not set here.
     */
    private void setRatioParameters(final RatioData ratio) {
        int ratioX = ratio.getRatioX();
        int ratioY = ratio.getRatioY();
        float currentWidth = mMaxWidth;
        float currentHeight = mMaxHeight;
        float scaleX = 1f;
        float scaleY = 1f;
        boolean isFullScreen = ratioX <= 0 || ratioY <= 0;
        if (!isFullScreen) {
            currentHeight = currentWidth * (float) ratioY / (float) ratioX;
            if (currentHeight > mMaxHeight) {
                currentHeight = mMaxHeight;
                currentWidth = (float) ratioX * currentHeight / (float) ratioY;
            }
            scaleX = (float) mMaxWidth / currentWidth;
            scaleY = (float) mMaxHeight / currentHeight;
        }
        ratio.setScaleX(scaleX);
        ratio.setScaleY(scaleY);
        ratio.setWidth(currentWidth);
        ratio.setHeight(currentHeight);
    }

    private void setRatios() {
        mAllRatiosList = new ArrayList<>();
        // 0 = fullscreen
        RatioData fullScreen = new RatioData();
        fullScreen.set(0, 0, RATIO_FULLSCREEN);
        mAllRatiosList.add(fullScreen);
        RatioData fourThree = new RatioData();
        fourThree.set(4, 3, Ratios.RATIO_43);
        mAllRatiosList.add(fourThree);
        RatioData threeTwo = new RatioData();
        threeTwo.set(3, 2, RATIO_32);
        mAllRatiosList.add(threeTwo);
        RatioData fiveThree = new RatioData();
        fiveThree.set(5, 3, RATIO_53);
        mAllRatiosList.add(fiveThree);
        RatioData fiveFour = new RatioData();
        fiveFour.set(5, 4, RATIO_54);
        mAllRatiosList.add(fiveFour);
        RatioData sixteenNine = new RatioData();
        sixteenNine.set(16, 9, Ratios.RATIO_169);
        mAllRatiosList.add(sixteenNine);
        // 1.0 = 1:1
        RatioData oneOne = new RatioData();
        oneOne.set(1, 1, RATIO_11);
        mAllRatiosList.add(oneOne);
        RatioData fourFive = new RatioData();
        fourFive.set(4, 5, RATIO_45);
        mAllRatiosList.add(fourFive);
        // 0.75 = 3:4
        RatioData threeFour = new RatioData();
        threeFour.set(3, 4, RATIO_34);
        mAllRatiosList.add(threeFour);
        RatioData twoThree = new RatioData();
        twoThree.set(2, 3, RATIO_23);
        mAllRatiosList.add(twoThree);
        // 0.6 = 3:5;
        RatioData threeFive = new RatioData();
        threeFive.set(3, 5, RATIO_35);
        mAllRatiosList.add(threeFive);
        RatioData nineSixteen = new RatioData();
        nineSixteen.set(9, 16, RATIO_916);
        mAllRatiosList.add(nineSixteen);
    }

    /**
     * The outer loop runs over the names, so the in-use order and ids follow the names list; with
     * the shown list that gives ten entries with ids 0 to 9. The RatioData objects are the same
     * ones held in mAllRatiosList, so getRatioBy sees these ids too.
     */
    private void setRatiosInUse(final List<String> ratios) {
        mRatiosListInUse = new ArrayList<>();
        int id = 0;
        for (String name : ratios) { // right order only
            for (RatioData data : mAllRatiosList) {
                if (data.getName().equals(name)) {
                    data.setId(id);
                    mRatiosListInUse.add(data);
                    id++;
                }
            }
        }
    }

    private void setRatiosInUseParameters() {
        if (mRatiosListInUse == null || mRatiosListInUse.size() == 0) return;
        for (RatioData data : mRatiosListInUse) {
            setRatioParameters(data);
        }
    }

    public RatioData get() {
        // Returns null when nothing is in use or when the index is at or past the end, for example
        // after setId with too large a value.
        return mRatiosListInUse == null || (mRatiosListInUse != null && mRatiosListInUse.size() == 0) || mListIndex >= mRatiosListInUse.size()
                ? null
                : mRatiosListInUse.get(mListIndex);
    }

    /**
     * Advances before reading; from the last of ten entries (index 9) it wraps to index 0.
     */
    public RatioData getNext() {
        if (mRatiosListInUse == null) {
            return null;
        }
        setNextRatioIndex();
        return get();
    }

    /**
     * Searches all twelve entries, including those not in use, and returns null when no name
     * matches.
     */
    public RatioData getRatioBy(final String ratioName) {
        for (RatioData ratio : mAllRatiosList) {
            if (ratio.getName().equals(ratioName)) {
                return ratio;
            }
        }
        return null;
    }

    /**
     * Recomputes only the in-use entries; 5:4 and 4:5 keep whatever values they had before.
     */
    public void set(final int maxWidth, final int maxHeight) {
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        setRatiosInUseParameters();
    }

    /**
     * Accepts any value without a range check; get then returns null for an index at or past the
     * end of the in-use list.
     */
    public void setId(final int id) {
        mListIndex = id;
    }
}
