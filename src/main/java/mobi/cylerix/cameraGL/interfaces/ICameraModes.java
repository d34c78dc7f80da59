package mobi.cylerix.cameraGL.interfaces;

import mobi.cylerix.cameraGL.main.modes.CameraModes;

/** Told which camera (front or back) is open and which flash mode it uses. */
public interface ICameraModes {
    void onCameraDirection(CameraModes.Direction direction);

    void onChangeFlashMode(CameraModes.Flash flash);
}
