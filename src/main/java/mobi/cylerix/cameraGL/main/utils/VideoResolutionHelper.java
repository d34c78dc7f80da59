/*
 * Picks a recording size for the chosen aspect ratio from the device's CamcorderProfile entries.
 * getResolutionVideo first runs setVideoResolution, which chooses a profile and records its frame
 * size, sides swapped, as the width and height limits. setVideoResolution then doubles that frame
 * size until its long side is at least 700 and matches it to the preview orientation.
 * getResolutionVideo cuts the ratio from that size and fits it into the limits through
 * getLimitedResolution. The limit fields are shared state, so calling getLimitedResolution alone
 * uses the last profile seen, or 0 before any.
 */
package mobi.cylerix.cameraGL.main.utils;

import android.media.CamcorderProfile;

import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.cameraGL.tools.Resolution;

public class VideoResolutionHelper {
    /**
     * Smallest long side that getResolutionUp must reach.
     */
    private final int SIZE_MIN = 700;
    private Resolution mVideoResolution;
    private int mWidthLimited;
    private int mHeightLimited;

    /**
     * Doubles both sides until the long side reaches size: 320x240 becomes 640x480, then 1280x960.
     * A square counts as not landscape, so its height is checked.
     */
    private Resolution getResolutionUp(final Resolution resolution, final int size) {
        boolean isLandscape = resolution.getWidth() > resolution.getHeight();
        int width = resolution.getWidth();
        int height = resolution.getHeight();
        while (isLandscape
                ? width < size
                : height < size) {
            width += width;
            height += height;
        }
        return new Resolution(width, height);
    }

    /**
     * Checks QVGA, CIF, 480P and 720P from lowest to highest, and each one found overwrites the
     * limits, so the last one found wins. The frame height goes into the width limit: a 1280x720
     * profile gives limits of 720x1280. Returns the found profile whose frame size equals
     * actualProfile's, otherwise the highest one found, otherwise null.
     */
    private CamcorderProfile getSuitableProfile(final int cameraId, final CamcorderProfile actualProfile) {
        boolean hasQualityQvga = CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_QVGA);
        boolean hasQualityCif = CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_CIF);
        boolean hasQuality480 = CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P);
        boolean hasQuality720 = CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P);
        List<CamcorderProfile> profiles = new ArrayList<>();
        if (hasQualityQvga) {
            CamcorderProfile profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_QVGA);
            profiles.add(profile);
            mWidthLimited = profile.videoFrameHeight; // set only max
            mHeightLimited = profile.videoFrameWidth;
        }
        if (hasQualityCif) {
            CamcorderProfile profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_CIF);
            profiles.add(profile);
            mWidthLimited = profile.videoFrameHeight; // set only max
            mHeightLimited = profile.videoFrameWidth;
        }
        if (hasQuality480) {
            CamcorderProfile profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P);
            profiles.add(profile);
            mWidthLimited = profile.videoFrameHeight; // set only max
            mHeightLimited = profile.videoFrameWidth;
        }
        if (hasQuality720) {
            CamcorderProfile profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P);
            profiles.add(profile);
            mWidthLimited = profile.videoFrameHeight; // set only max
            mHeightLimited = profile.videoFrameWidth;
        }
        for (int i = 0; i < profiles.size(); i++) {
            CamcorderProfile profile = profiles.get(i);
            if (profile.videoFrameWidth == actualProfile.videoFrameWidth
                    && profile.videoFrameHeight == actualProfile.videoFrameHeight) {
                return profile;
            }
        }
        return profiles.size() > 0
                ? profiles.get(profiles.size() - 1)
                : null;
    }

    private void setVideoResolution(final boolean isSecondCameraUsed, final Resolution previewResolution) {
        // Uses camera id 1 for the second camera and 0 otherwise. The QUALITY_HIGH profile only
        // supplies the frame size to match against.
        CamcorderProfile actualProfile = CamcorderProfile.get(isSecondCameraUsed ? 1 : 0, CamcorderProfile.QUALITY_HIGH);
        CamcorderProfile suitedProfile = getSuitableProfile(isSecondCameraUsed ? 1 : 0, actualProfile);
        actualProfile = suitedProfile;
        Resolution videoResolutionActual = new Resolution(actualProfile.videoFrameWidth, actualProfile.videoFrameHeight);
        Resolution videoResolutionWithinLimits = getResolutionUp(videoResolutionActual, SIZE_MIN);
        int width;
        int height;
        // != between the two booleans acts as exclusive or. For example, a portrait 1080x1920
        // preview with a 1280x720 profile gives true, so the size is swapped to 720x1280.
        boolean isOrientationChanged = previewResolution.getWidth() > previewResolution.getHeight() != actualProfile.videoFrameWidth > actualProfile.videoFrameHeight;
        if (isOrientationChanged) {
            width = videoResolutionWithinLimits.getHeight();
            height = videoResolutionWithinLimits.getWidth();
        } else {
            width = videoResolutionWithinLimits.getWidth();
            height = videoResolutionWithinLimits.getHeight();
        }
        mVideoResolution = new Resolution(width, height);
    }

    /**
     * Keeps one side of the limits and derives the other from the view's aspect; negative limits
     * return null. Portrait limits of 720x1280 with a 960x1280 view (ratio 0.75) give 720x960.
     * Landscape limits of 1280x720 with a 16:9 view give about 1280x720.
     */
    public Resolution getLimitedResolution(final int maxWidth, final int maxHeight, final int viewWidth, final int viewHeight) {
        if (maxWidth < 0 || maxHeight < 0) {
            return null;
        }
        float viewRatio = (float) viewWidth / viewHeight;
        float limitsRatio = (float) maxWidth / maxHeight;
        boolean isLimitsLandscape = limitsRatio > 1;
        float limitedSide;
        if (isLimitsLandscape) {
            limitedSide = maxHeight * viewRatio;
            return new Resolution((int) limitedSide, maxHeight);
        } else {
            limitedSide = maxWidth / viewRatio;
            return new Resolution(maxWidth, (int) limitedSide);
        }
    }

    public Resolution getResolutionVideo(final Resolution previewResolution, final RatioData ratio, final boolean isSecondCameraUsed) {
        setVideoResolution(isSecondCameraUsed, previewResolution);
        int width;
        int height;
        int ratioX = ratio.getRatioX();
        int ratioY = ratio.getRatioY();
        // Full screen takes the preview size directly; every listed ratio is cut from
        // mVideoResolution instead.
        boolean isFullScreen = ratioX == 0 && ratioY == 0;
        float currentWidth;
        float currentHeight;
        if (isFullScreen) {
            width = previewResolution.getWidth();
            height = previewResolution.getHeight();
            currentWidth = (float) width;
            currentHeight = (float) height;
        } else { // ratio in list
            width = mVideoResolution.getWidth();
            height = mVideoResolution.getHeight();
            // With mVideoResolution at 720x1280, 16:9 gives 720x405. For 3:4 the height is kept,
            // so it gives 960x1280, which the limits of 720x1280 then bring down to 720x960.
            if (ratioX == ratioY) {
                currentWidth = (float) width;
                currentHeight = currentWidth;
            } else {
                if (ratioX > ratioY) {
                    currentWidth = (float) width;
                    currentHeight = currentWidth * (float) ratioY / (float) ratioX;
                } else {
                    currentHeight = (float) height;
                    currentWidth = currentHeight * (float) ratioX / (float) ratioY;
                }
            }
        }
        // The float sizes are truncated to int before fitting, so the view ratio used for fitting
        // comes from the rounded-down sides.
        return getLimitedResolution(mWidthLimited, mHeightLimited, (int) currentWidth, (int) currentHeight);
    }
}
