/*
 * Notified when a merge breaks off, finishes, or finishes everything with a video path.
 */
package mobi.cylerix.cameraGL.views;

public interface IVideoAndViewMerger {
    void onBreak();
    void onFinish();
    void onFinishAll(String appliedVideoPathIn);
}
