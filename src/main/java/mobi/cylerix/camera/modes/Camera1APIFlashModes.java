/*
 * Adapts the legacy Camera.Parameters flash API. The constructor reads the supported flash strings
 * once and turns them into a list of Flash ordinals kept in the inherited field. The chosen mode
 * is turned back into a Parameters flash string for the camera, and every mode change is also
 * passed to the parent's iterator.
 */
package mobi.cylerix.camera.modes;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public class Camera1APIFlashModes extends FlashModes {

    private List<String> getFlashModes(Camera.Parameters cameraParameters) {

        if (cameraParameters == null) return null;

        return cameraParameters.getSupportedFlashModes();

    }

    private String mappingFromFlashMode(CameraModes.Flash flashMode) {

        // A null mode is treated as Off; Off and any constant without a case give FLASH_MODE_OFF.
        if (flashMode == null) flashMode = CameraModes.Flash.Off;

        switch (flashMode) {

            case Auto:
                return Camera.Parameters.FLASH_MODE_AUTO;

            case On:
                return Camera.Parameters.FLASH_MODE_ON;

            case RedEyes:
                return Camera.Parameters.FLASH_MODE_RED_EYE;

            default:
                return Camera.Parameters.FLASH_MODE_OFF;

        }

    }

    private List<Integer> mappingToFlashModes(List<String> flashModes) {

        // Returns null rather than an empty list when the camera reports no flash modes, so
        // mFlashModesList can be null afterwards.
        if (flashModes == null || flashModes.size() == 0) return null;

        List<Integer> flashModesList = new ArrayList<Integer>();

        for (int i = 0; i < flashModes.size(); i++) {

            String flashMode = flashModes.get(i);

            // Empty entries and strings with no branch here, such as torch, are skipped; the
            // inherited check keeps each ordinal only once.
            if (flashMode == null || flashMode.length() == 0) continue;

            if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {

                if (isNotInList(flashModesList, CameraModes.Flash.Off)) {

                    flashModesList.add(CameraModes.Flash.Off.ordinal());

                }

            }

            else if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {

                if (isNotInList(flashModesList, CameraModes.Flash.On)) {

                    flashModesList.add(CameraModes.Flash.On.ordinal());

                }

            }

            else if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {

                if (isNotInList(flashModesList, CameraModes.Flash.Auto)) {

                    flashModesList.add(CameraModes.Flash.Auto.ordinal());

                }

            }

            else if (flashMode.equals(Camera.Parameters.FLASH_MODE_RED_EYE) && IS_USE_RED_EYES) {

                // Red-eye is added only when the inherited IS_USE_RED_EYES flag is true; otherwise
                // a reported red-eye mode is dropped.
                if (isNotInList(flashModesList, CameraModes.Flash.RedEyes)) {

                    flashModesList.add(CameraModes.Flash.RedEyes.ordinal());

                }

            }

        }

        return flashModesList;

    }

    private void setFlashModes(Camera.Parameters cameraParameters) {

        if (cameraParameters == null) return;

        mFlashModesList = mappingToFlashModes(getFlashModes(cameraParameters));

    }

    /**
     * The mode starts at Off whether or not the camera listed Off as supported.
     */
    public Camera1APIFlashModes(Camera.Parameters cameraParameters) {

        setFlashModes(cameraParameters);

        setFlashMode(CameraModes.Flash.Off);

    }

    public CameraModes.Flash getFlashMode() {

        return mFlashMode;

    }

    public String getFlashModeMapped() {

        return mappingFromFlashMode(mFlashMode);

    }

    public String getFlashModeName() {

        return mFlashMode == null ? "None" : mFlashMode.toString();

    }

    public void setFlashMode(CameraModes.Flash flashMode) {

        mFlashMode = flashMode;

        super.setIterator(mFlashMode);

    }

}
