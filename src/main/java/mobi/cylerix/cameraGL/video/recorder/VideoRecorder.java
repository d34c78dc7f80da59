/*
 * Records GL-rendered video to a file through a MediaMuxerWrapper. start() runs four steps in
 * order: it builds the muxer for the path and location, creates a MediaVideoEncoder bound to that
 * muxer, prepares the muxer and starts recording. stop() ends recording and drops the muxer. The
 * shared listener hands the video encoder to the surface view between its prepared and stopped
 * callbacks.
 */
package mobi.cylerix.cameraGL.video.recorder;

import android.content.Context;
import android.location.Location;

import java.io.IOException;

import mobi.cylerix.cameraGL.common.encoder.MediaEncoder;
import mobi.cylerix.cameraGL.common.encoder.MediaMuxerWrapper;
import mobi.cylerix.cameraGL.common.encoder.MediaVideoEncoder;
import mobi.cylerix.cameraGL.tools.Console;
import mobi.cylerix.cameraGL.tools.ResolutionFloat;
import mobi.cylerix.cameraGL.video.common.VideoGLSurfaceView;

public class VideoRecorder
{
	private Context mContext;

	private MediaMuxerWrapper mMediaMuxerWrapper;

	private Location mGeoLocation;

	private String mPathSkinNoSound;

	private boolean mIsSkinAnimated;

	private ResolutionFloat mVideoResolution;

	private VideoGLSurfaceView mVideoSurfaceGLView;

	/**
	 * Both callbacks ignore encoders other than MediaVideoEncoder, and do nothing when the
	 * recorder was built without a view.
	 */
	private final MediaEncoder.MediaEncoderListener mMediaEncoderListener = new MediaEncoder.MediaEncoderListener()
	{
		@Override
		public void onPrepared(MediaEncoder encoder)
		{
			if (mVideoSurfaceGLView != null && encoder instanceof MediaVideoEncoder)
			{
				mVideoSurfaceGLView.setVideoEncoder((MediaVideoEncoder)encoder);
			}
		}

		@Override
		public void onStopped(MediaEncoder encoder)
		{
			if (mVideoSurfaceGLView != null && encoder instanceof MediaVideoEncoder)
			{
				mVideoSurfaceGLView.setVideoEncoder(null);
			}
		}
	};

	public VideoRecorder(Context context, VideoGLSurfaceView videoSurfaceGLView, ResolutionFloat videoResolution,
						 Location geoLocation, String pathSkinNoSound, boolean isSkinAnimated)
	{
		mContext = context;

		mVideoSurfaceGLView = videoSurfaceGLView;

		mVideoResolution = videoResolution;

		mGeoLocation = geoLocation;

		mPathSkinNoSound = pathSkinNoSound;

		mIsSkinAnimated = isSkinAnimated;
	}

	/**
	 * The encoder gets the muxer and listener and no reference is kept here; start() calls this
	 * after the muxer exists and before prepare().
	 */
	private void VideoCapturing()
	{
		new MediaVideoEncoder(mContext, mMediaMuxerWrapper, mMediaEncoderListener,
				(int)mVideoResolution.getWidth(), (int)mVideoResolution.getHeight(), mIsSkinAnimated);
	}

	/**
	 * Returns false, after logging, if the muxer cannot be created or prepared; recording is
	 * started only when both steps succeed.
	 */
	public boolean start()
	{
		try
		{
			mMediaMuxerWrapper = new MediaMuxerWrapper(mPathSkinNoSound, mGeoLocation);
		}
		catch (final IOException e)
		{
			Console.exception(getClass(), e);

			return false;
		}

		VideoCapturing();

		try
		{
			mMediaMuxerWrapper.prepare();
		}
		catch (final IOException e)
		{
			Console.exception(getClass(), e);

			return false;
		}

		if (mMediaMuxerWrapper != null)
		{
			mMediaMuxerWrapper.startRecording();

			return true;
		}

		return false;
	}

	public void stop()
	{
		if (mMediaMuxerWrapper != null)
		{
			mMediaMuxerWrapper.stopRecording();

			// Cleared so repeated stop() calls do nothing and the next start() builds a new muxer.
			mMediaMuxerWrapper = null;
		}
	}
}
