/*
 * Hosts video frames in an OpenGL ES 2 surface by creating a VideoSurfaceRenderer, attaching it as
 * the view's renderer and switching it to draw only on request. Setters forward options to the
 * renderer. Anything that touches GL objects (binding an encoder, setting the viewport, freeing
 * renderer resources) is wrapped in queueEvent so it runs on the GL thread, in the order queued.
 * setScale runs on the caller's thread instead.
 */
package mobi.cylerix.cameraGL.video.common;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import mobi.cylerix.cameraGL.common.encoder.MediaVideoEncoder;
import mobi.cylerix.cameraGL.common.model.SkinBitmap;
import mobi.cylerix.cameraGL.model.BackgroundColor;
import mobi.cylerix.cameraGL.tools.Console;
import mobi.cylerix.cameraGL.tools.Resolution;
import mobi.cylerix.cameraGL.tools.ResolutionFloat;
import mobi.cylerix.cameraGL.video.interfaces.IVideoSurfaceRenderer;
import mobi.cylerix.cameraGL.video.openGL.GLDrawerVideo;

public final class VideoGLSurfaceView extends GLSurfaceView {

    /**
     * Built in the constructor, so it is non-null afterwards. Its GL objects exist only between
     * onSurfaceCreated and onSurfaceDestroyed.
     */
    private VideoSurfaceRenderer mVideoSurfaceRenderer;

    public VideoGLSurfaceView(Context context) {
        this(context, null, 0);
    }

    public VideoGLSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoGLSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        setRenders(context);
    }

    /**
     * setEGLContextClientVersion has to come before setRenderer. setIsDirtyRender has to come
     * after it, because GLSurfaceView accepts setRenderMode only once a renderer is set.
     */
    private void setRenders(Context context) {
        int version = 2;
        mVideoSurfaceRenderer = new VideoSurfaceRenderer(this, context);
        setEGLContextClientVersion(version);
        setRenderer(mVideoSurfaceRenderer);
        mVideoSurfaceRenderer.setIsDirtyRender(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes whatever the mode, so the view takes all the space its parent
        // offers. For example, AT_MOST 1080 x 1920 measures to exactly 1080 x 1920.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setBackgroundColor(BackgroundColor backgroundColor) {
        if (mVideoSurfaceRenderer != null) {
            mVideoSurfaceRenderer.setBackgroundColor(backgroundColor);
        }
    }

    public void setIVideoSurfaceRenderer(IVideoSurfaceRenderer iVideoSurfaceRenderer) {
        if (mVideoSurfaceRenderer != null) {
            mVideoSurfaceRenderer.setIVideoSurfaceRenderer(iVideoSurfaceRenderer);
        }
    }

    /**
     * Writes into the renderer's shared MVP matrix from the calling thread. The drawer is only
     * present while the GL surface exists, so this needs a created surface.
     */
    public void setScale(final ResolutionFloat resolution) {
        GLDrawerVideo glDrawerVideo = mVideoSurfaceRenderer.getGLDrawerVideo();
        glDrawerVideo.scale(mVideoSurfaceRenderer.getMvpMatrix(), resolution.getWidth(), resolution.getHeight());
    }

    public void setSkinBitmap(SkinBitmap skinBitmap) {
        if (mVideoSurfaceRenderer != null) {
            mVideoSurfaceRenderer.setSkinBitmap(skinBitmap);
        }
    }

    /**
     * The texture id read here is only logged. The runnable reads both ids again on the GL thread,
     * because eglGetCurrentContext returns this view's context only there. Passing null detaches
     * the encoder without giving it a context.
     */
    public void setVideoEncoder(final MediaVideoEncoder encoder) {
        int tex_id = mVideoSurfaceRenderer.getTextureIdVideo();
        Console.info(getClass(), "tex_id=" + tex_id + ",encoder=" + encoder);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Locks the same monitor that onDrawFrame holds in dirty-render mode, so the
                // encoder is not replaced partway through a frame notification.
                synchronized (mVideoSurfaceRenderer) {
                    if (encoder != null) {
                        encoder.setEglContext(EGL14.eglGetCurrentContext(),
                                mVideoSurfaceRenderer.getTextureIdVideo(),
                                mVideoSurfaceRenderer.getTextureIdSkin());
                    }
                    mVideoSurfaceRenderer.setVideoEncoder(encoder);
                }
            }
        });
    }

    public void setViewPort(final Resolution resolution, final int translateX,
            final int translateY) {
        // The drawer is looked up when this method is called, not when the runnable runs. The
        // rectangle is applied later, on the GL thread.
        final GLDrawerVideo glDrawerVideo = mVideoSurfaceRenderer.getGLDrawerVideo();
        Runnable runnable;
        runnable = new Runnable() {
            @Override
            public void run() {
                glDrawerVideo.set(translateX, translateY, resolution.getWidth(),
                        resolution.getHeight());
            }
        };
        queueEvent(runnable);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Renderer cleanup is queued first, so it runs on the GL thread before GLSurfaceView tears
        // down its own EGL surface.
        if (mVideoSurfaceRenderer != null) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    mVideoSurfaceRenderer.onSurfaceDestroyed();
                }
            });
        }
        super.surfaceDestroyed(holder);
    }

}
