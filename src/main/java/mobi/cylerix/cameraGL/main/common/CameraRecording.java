/*
 * Runs one MP4 recording. start creates a MediaMuxerWrapper tagged with the location, then creates
 * a video encoder sized from the runnable's video resolution and an audio encoder on that muxer,
 * then prepares and starts the muxer. The encoders are built against the muxer and not kept here.
 * The listener hands the video encoder to CameraGLView when it is prepared and removes it when it
 * stops. stop stops the muxer.
 */
package mobi.cylerix.cameraGL.main.common;

import android.content.Context;
import android.location.Location;

import java.io.IOException;

import mobi.cylerix.cameraGL.common.encoder.MediaAudioEncoder;
import mobi.cylerix.cameraGL.common.encoder.MediaEncoder;
import mobi.cylerix.cameraGL.common.encoder.MediaMuxerWrapper;
import mobi.cylerix.cameraGL.common.encoder.MediaVideoEncoder;
import mobi.cylerix.cameraGL.main.runnable.CameraRunnable;
import mobi.cylerix.cameraGL.tools.Console;
import mobi.cylerix.cameraGL.tools.Resolution;

public class CameraRecording {
    
    private boolean mIsStarted;
    private boolean mIsSkinAnimated;
    
    private Context mContext;
    private CameraGLView mCameraGLView;
    private CameraRunnable mCameraRunnable;
    private MediaMuxerWrapper mMediaMuxerWrapper;
    
    private static final String FILE_EXTENSION = ".mp4";
    
    public CameraRecording(final Context applicationContext, final CameraGLView cameraGLView,
            final CameraRunnable cameraRunnable, final boolean isSkinAnimated) {
        mContext = applicationContext;
        mCameraGLView = cameraGLView;
        mCameraRunnable = cameraRunnable;
        mIsSkinAnimated = isSkinAnimated;
    }
    
    // ========================================================================
    // PUBLIC METHODS
    // ========================================================================
    
    public String getRecordingFilePath() {
        // Returns an empty string before any start.
        return mMediaMuxerWrapper == null ? "" : mMediaMuxerWrapper.getOutputPath();
    }
    
    public boolean isStarted() {
        return mIsStarted;
    }
    
    /**
     * Encoders are created before prepare so the muxer has them to prepare. Returns false if the
     * muxer cannot be created or prepared. After a failed prepare, mMediaMuxerWrapper still holds
     * that wrapper and mIsStarted stays false.
     */
    public boolean start(final Location location) {
        try {
            mMediaMuxerWrapper = new MediaMuxerWrapper(FILE_EXTENSION, location);
        } catch (final IOException e) {
            Console.exception(getClass(), e);
            return false;
        }
        VideoCapturing();
        AudioCapturing();
        try {
            mMediaMuxerWrapper.prepare();
        } catch (final IOException e) {
            Console.exception(getClass(), e);
            return false;
        }
        mMediaMuxerWrapper.startRecording();
        mIsStarted = true;
        return true;
    }
    
    /**
     * The wrapper is kept after stopping, so getRecordingFilePath still gives the last output
     * path.
     */
    public void stop() {
        if (mMediaMuxerWrapper != null) {
            mMediaMuxerWrapper.stopRecording();
            mIsStarted = false;
        }
    }
    
    // ========================================================================
    // PRIVATE INSTANCES
    // ========================================================================
    
    private final MediaEncoder.MediaEncoderListener mMediaEncoderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onPrepared(final MediaEncoder encoder) {
            // Only video encoder events matter: the view binds the encoder to the GL context on
            // the GL thread. The audio encoder's events are ignored.
            if(encoder instanceof MediaVideoEncoder)
                mCameraGLView.setVideoEncoder((MediaVideoEncoder)encoder);
        }
        
        @Override
        public void onStopped(final MediaEncoder encoder) {
            if(encoder instanceof MediaVideoEncoder)
                mCameraGLView.setVideoEncoder(null);
        }
    };
    
    // ========================================================================
    // PRIVATE METHODS
    // ========================================================================
    
    private void AudioCapturing() {
        new MediaAudioEncoder(mMediaMuxerWrapper, mMediaEncoderListener);
    }
    
    private void VideoCapturing() {
        // Needs the runnable to have a non-null video resolution.
        final Resolution resolution = mCameraRunnable.getResolutionVideo();
        final int resolutionWidth = resolution.getWidth();
        final int resolutionHeight = resolution.getHeight();
        
        new MediaVideoEncoder(mContext, mMediaMuxerWrapper, mMediaEncoderListener, resolutionWidth, resolutionHeight, mIsSkinAnimated);
    }
}
