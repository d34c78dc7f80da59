package mobi.cylerix.camera.tools.animations;

/**
 * Told by ViewAnimation when an animation has reached its end.
 */
public interface IViewAnimation {

    void onFinished();
}
