package mobi.cylerix.cameraGL.interfaces;

/** Told when the old camera API has finished focusing. */
public interface IBase1APIListener {
    void onAutoFocusFinished();
}
