/*
 * Adapts the legacy Camera.Parameters focus API. The constructor reads the supported focus strings
 * once into a list of Focus ordinals. A requested mode is accepted only if the list contains it,
 * with a fallback otherwise. getFocusModeName turns the chosen mode back into a Parameters focus
 * string. Until a setter runs, mFocusMode keeps whatever value the parent class starts it with.
 */
package mobi.cylerix.camera.modes;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public class Camera1APIFocusModes extends FocusModes {

    private List<String> getFocusModes(Camera.Parameters cameraParameters) {

        if (cameraParameters == null) return null;

        return cameraParameters.getSupportedFocusModes();

    }

    private String mappingFromFocusMode(CameraModes.Focus focusMode) {

        // Null becomes Off, and Off, Auto and any constant without a case all map to
        // FOCUS_MODE_AUTO.
        if (focusMode == null) focusMode = CameraModes.Focus.Off;

        switch (focusMode) {

            case Edof:
                return Camera.Parameters.FOCUS_MODE_EDOF;

            case Fixed:
                return Camera.Parameters.FOCUS_MODE_FIXED;

            case Infinity:
                return Camera.Parameters.FOCUS_MODE_INFINITY;

            case Macro:
                return Camera.Parameters.FOCUS_MODE_MACRO;

            case Picture:
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;

            case Video:
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;

            default:
                return Camera.Parameters.FOCUS_MODE_AUTO;

        }

    }

    private List<Integer> mappingToFocusModes(List<String> focusModes) {

        // With no reported modes this returns null instead of an empty list.
        if (focusModes == null || focusModes.size() == 0) return null;

        List<Integer> focusModesList = new ArrayList<Integer>();

        for (int i = 0; i < focusModes.size(); i++) {

            String focusMode = focusModes.get(i);

            // Each known Parameters string maps to one Focus constant, added at most once; empty
            // entries and strings with no branch here are skipped.
            if (focusMode == null || focusMode.length() == 0) continue;

            if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {

                if (isNotInList(focusModesList, CameraModes.Focus.Picture)) {

                    focusModesList.add(CameraModes.Focus.Picture.ordinal());

                }

            }

            else if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {

                if (isNotInList(focusModesList, CameraModes.Focus.Video)) {

                    focusModesList.add(CameraModes.Focus.Video.ordinal());

                }

            }

            else if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {

                if (isNotInList(focusModesList, CameraModes.Focus.Auto)) {

                    focusModesList.add(CameraModes.Focus.Auto.ordinal());

                }

            }

            else if (focusMode.equals(Camera.Parameters.FOCUS_MODE_FIXED)) {

                if (isNotInList(focusModesList, CameraModes.Focus.Fixed)) {

                    focusModesList.add(CameraModes.Focus.Fixed.ordinal());

                }

            }

            else if (focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)) {

                if (isNotInList(focusModesList, CameraModes.Focus.Infinity)) {

                    focusModesList.add(CameraModes.Focus.Infinity.ordinal());

                }

            }

            else if (focusMode.equals(Camera.Parameters.FOCUS_MODE_EDOF)) {

                if (isNotInList(focusModesList, CameraModes.Focus.Edof)) {

                    focusModesList.add(CameraModes.Focus.Edof.ordinal());

                }

            }

            else if (focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {

                if (isNotInList(focusModesList, CameraModes.Focus.Macro)) {

                    focusModesList.add(CameraModes.Focus.Macro.ordinal());

                }

            }

        }

        return focusModesList;

    }

    private void setFocusModes(Camera.Parameters cameraParameters) {

        if (cameraParameters == null) return;

        mFocusModesList = mappingToFocusModes(getFocusModes(cameraParameters));

    }

    /**
     * Unlike the flash class, no focus mode is chosen here; callers pick one with setFocusMode or
     * with the Picture and Video shortcuts.
     */
    public Camera1APIFocusModes(Camera.Parameters cameraParameters) {

        setFocusModes(cameraParameters);

    }

    public CameraModes.Focus getFocusMode() {

        return mFocusMode;

    }

    public String getFocusModeName() {

        return mappingFromFocusMode(mFocusMode);

    }

    /**
     * A supported request is kept as is; otherwise Auto is tried, then Fixed, then Off. For
     * example, asking for Video on a camera that lists only fixed focus gives Fixed, and
     * getFocusModeName then returns FOCUS_MODE_FIXED.
     */
    public void setFocusMode(CameraModes.Focus focusMode) {

        if (super.isInList(focusMode)) mFocusMode = focusMode;

        else {

            if (super.isInList(CameraModes.Focus.Auto)) mFocusMode = CameraModes.Focus.Auto;

            else if (super.isInList(CameraModes.Focus.Fixed)) mFocusMode = CameraModes.Focus.Fixed;

            else mFocusMode = CameraModes.Focus.Off;

        }

    }

    /**
     * These shortcuts request continuous picture or continuous video focus, and each still goes
     * through the fallback in setFocusMode.
     */
    public void setFocusPicture() {

        setFocusMode(CameraModes.Focus.Picture);

    }

    public void setFocusVideo() {

        setFocusMode(CameraModes.Focus.Video);

    }

}
