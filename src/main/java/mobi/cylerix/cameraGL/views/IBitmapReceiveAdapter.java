package mobi.cylerix.cameraGL.views;

/**
 * Handed by the share tools to the video merger, which passes it on to its SkinReceiver.
 */
public interface IBitmapReceiveAdapter {
}
