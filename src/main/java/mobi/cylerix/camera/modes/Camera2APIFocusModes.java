/*
 * Reads which autofocus modes a Camera2 camera reports, keeps them as a list of Focus ordinals,
 * lets callers pick one of three preset modes, and returns the choice as a Camera2 AF constant.
 * The constructor finds the camera by id through CameraManager, reads its
 * CONTROL_AF_AVAILABLE_MODES array, and turns it into the inherited mFocusModesList with
 * mappingToFocusModes. Each setFocus method checks the wanted mode against that list through
 * setFocusMode. getFocusMode converts the stored Focus back with mappingFromFocusMode. Until a
 * setFocus method runs, mFocusMode stays null and getFocusMode yields CONTROL_AF_MODE_OFF.
 */
package mobi.cylerix.camera.modes;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import static android.hardware.camera2.CameraMetadata.CONTROL_AF_MODE_AUTO;
import static android.hardware.camera2.CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
import static android.hardware.camera2.CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
import static android.hardware.camera2.CameraMetadata.CONTROL_AF_MODE_EDOF;
import static android.hardware.camera2.CameraMetadata.CONTROL_AF_MODE_MACRO;
import static android.hardware.camera2.CameraMetadata.CONTROL_AF_MODE_OFF;

public class Camera2APIFocusModes extends FocusModes {
    /**
     * The list is filled only here; if the lookup fails or the id is not listed, mFocusModesList
     * stays null and every later setFocus call falls back to Focus.Off.
     */
    public Camera2APIFocusModes(Context context, String cameraId) {
        setFocusModes(context, cameraId);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int[] getFocusModes(CameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            return null;
        }
        // The value is an array of Camera2 AF constants, for example {1, 4} for AUTO and
        // CONTINUOUS_PICTURE.
        return cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
    }

    private int mappingFromFocusMode(Focus focus) {
        // A null selection is treated as Off, so getFocusMode returns CONTROL_AF_MODE_OFF before
        // any setFocus method has run.
        if (focus == null) {
            focus = Focus.Off;
        }
        switch (focus) {
            case Picture:
                return CONTROL_AF_MODE_CONTINUOUS_PICTURE;
            case Auto:
                return CONTROL_AF_MODE_AUTO;
            case Video:
                return CONTROL_AF_MODE_CONTINUOUS_VIDEO;
            case Edof:
                return CONTROL_AF_MODE_EDOF;
            case Macro:
                return CONTROL_AF_MODE_MACRO;
            // Off, Fixed and Infinity have no own Camera2 mode
            default:
                return CONTROL_AF_MODE_OFF;
        }
    }

    /**
     * Converts Camera2 AF constants to Focus ordinals in first-seen order, keeping each Focus
     * once; any value without its own case, including CONTROL_AF_MODE_OFF, becomes Focus.Off.
     * Example: {1, 4, 4, 0} gives Auto (3), then Picture (1), then Off (0), so the list is [3, 1,
     * 0].
     */
    private List<Integer> mappingToFocusModes(int[] focusModes) {
        List<Integer> result = new ArrayList<>();

        for (int i=0; i<focusModes.length; i++) {
            switch (focusModes[i]) {
                case CONTROL_AF_MODE_AUTO:
                    if (isNotInList(result, Focus.Auto)) {
                        result.add(Focus.Auto.ordinal());
                    }
                    break;
                case CONTROL_AF_MODE_CONTINUOUS_PICTURE:
                    if (isNotInList(result, Focus.Picture)) {
                        result.add(Focus.Picture.ordinal());
                    }
                    break;
                case CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                    if (isNotInList(result, Focus.Video)) {
                        result.add(Focus.Video.ordinal());
                    }
                    break;
                case CONTROL_AF_MODE_EDOF:
                    if (isNotInList(result, Focus.Edof)) {
                        result.add(Focus.Edof.ordinal());
                    }
                    break;
                case CONTROL_AF_MODE_MACRO:
                    if (isNotInList(result, Focus.Macro)) {
                        result.add(Focus.Macro.ordinal());
                    }
                    break;
                default:
                    if (isNotInList(result, Focus.Off)) {
                        result.add(Focus.Off.ordinal());
                    }
                    break;
            }
        }

        return result;
    }

    /**
     * Accepts the requested mode only if the camera reported it; otherwise, and also when the list
     * is null or empty, the selection becomes Off, so after this call mFocusMode is a listed mode
     * or Off.
     */
    private void setFocusMode(Focus focusMode) {
        if (isInList(focusMode)) {
            mFocusMode = focusMode;
        }
        else {
            mFocusMode = Focus.Off;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setFocusModes(Context context, String cameraId) {
        // Returns early without logging and leaves mFocusModesList null.
        if (context == null || cameraId == null || cameraId.isEmpty()) {
            return;
        }
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager == null) {
            return;
        }
        try {
            // Characteristics are fetched only for an id the manager lists, so an unknown id just
            // leaves the list null.
            for (String id : cameraManager.getCameraIdList()) {
                if (id == null || id.isEmpty()) {
                    continue;
                }
                if (id.equals(cameraId)) {
                    CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                    if (cameraCharacteristics != null) {
                        mFocusModesList = mappingToFocusModes(getFocusModes(cameraCharacteristics));
                    }
                    // Stops at the first matching id, whether or not characteristics were
                    // returned.
                    return;
                }
            }
        }
        catch (CameraAccessException e) {
            // The exception is only logged; the list keeps its previous value, which is null on
            // the constructor path.
            Log.e("Camera2APIFocusModes", "setFocusModes: " + e.toString());
        }
    }

    public int getFocusMode() {
        return mappingFromFocusMode(mFocusMode);
    }

    /**
     * Requests Focus.Auto; Off is stored instead if the camera did not report AUTO.
     */
    public void setFocusPicture() {
        setFocusMode(Focus.Auto);
    }

    /**
     * Requests Focus.Picture, the continuous-picture mode, with the same fallback to Off.
     */
    public void setFocusPreview() {
        setFocusMode(Focus.Picture);
    }

    /**
     * Requests Focus.Video, which is kept only if the camera reported CONTINUOUS_VIDEO.
     */
    public void setFocusVideo() {
        setFocusMode(Focus.Video);
    }
}
