/*
 * Wraps a VideoRecorder built from a weak reference to the GL view and forwards start and stop to
 * it. If the reference itself is null, no recorder is built, so start() returns false and stop()
 * does nothing.
 */
package mobi.cylerix.cameraGL.video.runnable;

import android.content.Context;
import android.location.Location;

import java.lang.ref.WeakReference;

import mobi.cylerix.cameraGL.tools.ResolutionFloat;
import mobi.cylerix.cameraGL.video.common.VideoGLSurfaceView;
import mobi.cylerix.cameraGL.video.recorder.VideoRecorder;

public class VideoRecordRunnable implements Runnable
{
	private VideoRecorder mVideoRecorder;

	public VideoRecordRunnable(Context context, WeakReference<VideoGLSurfaceView> videoSurfaceGLViewRef, ResolutionFloat videoResolution,
								  Location geoLocation, String pathSkinNoSound, boolean isSkinAnimated)
	{
		if (videoSurfaceGLViewRef != null)
		{
			// The view is read from the reference once, here; if it is already gone, the recorder
			// gets a null view and its encoder callbacks skip it.
			mVideoRecorder = new VideoRecorder(context, videoSurfaceGLViewRef.get(), videoResolution, geoLocation, pathSkinNoSound,
												   isSkinAnimated);
		}
	}

	@Override
	public void run()
	{
	}

	public boolean start()
	{
		return mVideoRecorder != null && mVideoRecorder.start();
	}

	public void stop()
	{
		if (mVideoRecorder != null)
		{
			mVideoRecorder.stop();
		}
	}
}
