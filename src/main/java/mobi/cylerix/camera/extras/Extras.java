/*
 * Reads and writes camera launch settings as extras on an Intent, using the typed getters and
 * setters of the base class. Direction, flash and focus are stored as enum ordinals and turned
 * back into constants by indexing values(), so the writer and the reader must share the same enum
 * order. Booleans default to false, and each plain int getter takes its default from the caller.
 * Photo and video ratios, and the portrait and landscape surface limits, each have their own key.
 */
package mobi.cylerix.camera.extras;

import android.content.Intent;

import mobi.cylerix.camera.modes.CameraModes;

public class Extras extends ExtrasBase {

    /**
     * Each field holds the extra key for one setting; a getter and its matching setter must use
     * the same field, or the stored value is never found.
     */
    private String mIsVideoMode = "extra_camera_is_video_mode";

    private String mFlashModeBack = "extra_camera_flash_mode_back";

    private String mFlashModeFront = "extra_camera_flash_mode_front";

    private String mFocusModeBack = "extra_camera_focus_mode_back";

    private String mFocusModeFront = "extra_camera_focus_mode_front";

    private String mRatioX = "extra_camera_ratio_x";

    private String mRatioY = "extra_camera_ratio_y";

    private String mRatioXVideo = "extra_camera_ratio_x_video";

    private String mRatioYVideo = "extra_camera_ratio_y_video";

    private String mDirection = "extra_camera_direction";

    private String mSurfaceWidthMaxPortrait = "extra_camera_surface_width_max_portrait";

    private String mSurfaceHeightMaxPortrait = "extra_camera_surface_height_max_portrait";

    private String mSurfaceWidthMaxLandscape = "extra_camera_surface_width_max_landscape";

    private String mSurfaceHeightMaxLandscape = "extra_camera_surface_height_max_landscape";

    private String mRatio1To1 = "extra_camera_ratio_1_to_1";

    public Extras(Intent intent) {

        super(intent);

    }

    /**
     * With no direction extra the default is the ordinal of Back. A stored int is used directly as
     * an index into values(), so it must be an ordinal written by setDirection.
     */
    public CameraModes.Direction getDirection() {

        int ordinal = getInt(mDirection, CameraModes.Direction.Back.ordinal());

        return CameraModes.Direction.values()[ordinal];

    }

    /**
     * A missing flash extra falls back to Off; the front-camera getter below does the same ordinal
     * round trip.
     */
    public CameraModes.Flash getFlashModeBack() {

        int ordinal = getInt(mFlashModeBack, CameraModes.Flash.Off.ordinal());

        return CameraModes.Flash.values()[ordinal];

    }

    public CameraModes.Flash getFlashModeFront() {

        int ordinal = getInt(mFlashModeFront, CameraModes.Flash.Off.ordinal());

        return CameraModes.Flash.values()[ordinal];

    }

    /**
     * Focus defaults to Picture for both lens sides when no extra was written.
     */
    public CameraModes.Focus getFocusModeBack() {

        int ordinal = getInt(mFocusModeBack, CameraModes.Focus.Picture.ordinal());

        return CameraModes.Focus.values()[ordinal];

    }

    public CameraModes.Focus getFocusModeFront() {

        int ordinal = getInt(mFocusModeFront, CameraModes.Focus.Picture.ordinal());

        return CameraModes.Focus.values()[ordinal];

    }

    public boolean getIsRatio1To1() {

        return getBoolean(mRatio1To1, false);

    }

    public boolean getIsVideoMode() {

        return getBoolean(mIsVideoMode, false);

    }

    /**
     * The ratio and surface getters return the caller's default when the key is absent, so
     * getRatioX(4) gives 4 on an Intent without that extra.
     */
    public int getRatioX(int defaultValue) {

        return getInt(mRatioX, defaultValue);

    }

    public int getRatioXVideo(int defaultValue) {

        return getInt(mRatioXVideo, defaultValue);

    }

    public int getRatioY(int defaultValue) {

        return getInt(mRatioY, defaultValue);

    }

    public int getRatioYVideo(int defaultValue) {

        return getInt(mRatioYVideo, defaultValue);

    }

    public int getSurfaceHeightMaxLandscape(int defaultValue) {

        return getInt(mSurfaceHeightMaxLandscape, defaultValue);

    }

    public int getSurfaceHeightMaxPortrait(int defaultValue) {

        return getInt(mSurfaceHeightMaxPortrait, defaultValue);

    }

    public int getSurfaceWidthMaxLandscape(int defaultValue) {

        return getInt(mSurfaceWidthMaxLandscape, defaultValue);

    }

    public int getSurfaceWidthMaxPortrait(int defaultValue) {

        return getInt(mSurfaceWidthMaxPortrait, defaultValue);

    }

    /**
     * A null direction leaves any earlier value in the Intent untouched, so getDirection still
     * sees the old ordinal or the Back default.
     */
    public void setDirection(CameraModes.Direction direction) {

        if (direction == null) return;

        setInt(mDirection, direction.ordinal());

    }

    /**
     * Like setDirection, the flash and focus setters skip null and otherwise store the constant's
     * ordinal.
     */
    public void setFlashModeBack(CameraModes.Flash mode) {

        if (mode == null) return;

        setInt(mFlashModeBack, mode.ordinal());

    }

    public void setFlashModeFront(CameraModes.Flash mode) {

        if (mode == null) return;

        setInt(mFlashModeFront, mode.ordinal());

    }

    public void setFocusModeBack(CameraModes.Focus mode) {

        if (mode == null) return;

        setInt(mFocusModeBack, mode.ordinal());

    }

    public void setFocusModeFront(CameraModes.Focus mode) {

        if (mode == null) return;

        setInt(mFocusModeFront, mode.ordinal());

    }

    /**
     * Once written, getIsRatio1To1 returns this value; its false default applies only while the
     * key has never been set.
     */
    public void setIsRatio1To1(boolean isRatio1To1) {

        setBoolean(mRatio1To1, isRatio1To1);

    }

    public void setIsVideoMode(boolean isVideoMode) {

        setBoolean(mIsVideoMode, isVideoMode);

    }

    public void setRatioX(int ratioX) {

        setInt(mRatioX, ratioX);

    }

    public void setRatioXVideo(int ratioX) {

        setInt(mRatioXVideo, ratioX);

    }

    public void setRatioY(int ratioY) {

        setInt(mRatioY, ratioY);

    }

    public void setRatioYVideo(int ratioY) {

        setInt(mRatioYVideo, ratioY);

    }

    public void setSurfaceHeightMaxLandscape(int surfaceHeightMaxLandscape) {

        setInt(mSurfaceHeightMaxLandscape, surfaceHeightMaxLandscape);

    }

    public void setSurfaceHeightMaxPortrait(int surfaceHeightMaxPortrait) {

        setInt(mSurfaceHeightMaxPortrait, surfaceHeightMaxPortrait);

    }

    public void setSurfaceWidthMaxLandscape(int surfaceWidthMaxLandscape) {

        setInt(mSurfaceWidthMaxLandscape, surfaceWidthMaxLandscape);

    }

    public void setSurfaceWidthMaxPortrait(int surfaceWidthMaxPortrait) {

        setInt(mSurfaceWidthMaxPortrait, surfaceWidthMaxPortrait);

    }

}
