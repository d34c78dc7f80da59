/*
 * Wraps a CameraRecording built from the context, view, CameraRunnable and audio flag, and
 * forwards start, stop and status queries to it. Each query falls back to a default: an empty
 * path, false, or no action. run is empty, so posting this object to a thread performs no work.
 */
package mobi.cylerix.cameraGL.main.runnable;

import android.content.Context;
import android.location.Location;

import mobi.cylerix.cameraGL.main.common.CameraGLView;
import mobi.cylerix.cameraGL.main.common.CameraRecording;

public class RecordingRunnable implements Runnable {
    private CameraRecording mCameraRecording;

    public RecordingRunnable(Context context,
                             CameraGLView cameraGLView,
                             CameraRunnable cameraRunnable,
                             boolean audioRecording) {
        mCameraRecording = new CameraRecording(context, cameraGLView, cameraRunnable, audioRecording);
    }

    public String getRecordingFilePath() { return mCameraRecording == null ? "" : mCameraRecording.getRecordingFilePath(); }

    public boolean isStarted() {
        return mCameraRecording != null && mCameraRecording.isStarted();
    }

    @Override
    public void run() {  }

    /**
     * Returns false without calling the recorder when it is null; the location is passed through
     * unchanged.
     */
    public boolean start(Location location) {
        return mCameraRecording != null && mCameraRecording.start(location);
    }

    public void stop() { if (mCameraRecording != null) mCameraRecording.stop(); }
}
