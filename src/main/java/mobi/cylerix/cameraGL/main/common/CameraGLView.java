/*
 * Hosts the camera preview as an OpenGL ES 2 surface. The constructor installs a
 * CameraSurfaceRenderer, starts the shared CameraThread and queues a CameraRunnable on it. When
 * the renderer reports an available surface, the runnable is started with that resolution. Once
 * the runnable has a preview resolution, setNewDimensions fits the view inside the largest size
 * seen in onMeasure, centers it with margins and then tells the ICameraGLView listener. The last
 * camera direction and ratio live in the CameraData given to setData; until one is set, the
 * getters fall back to Any or null and the setters do nothing.
 */
package mobi.cylerix.cameraGL.main.common;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import androidx.appcompat.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import mobi.cylerix.cameraGL.common.encoder.MediaVideoEncoder;
import mobi.cylerix.cameraGL.common.model.SkinBitmap;
import mobi.cylerix.cameraGL.interfaces.ICameraGLView;
import mobi.cylerix.cameraGL.interfaces.ICameraModes;
import mobi.cylerix.cameraGL.interfaces.ICameraSurfaceRenderer;
import mobi.cylerix.cameraGL.interfaces.IPhotoSaverRunnable;
import mobi.cylerix.cameraGL.main.modes.CameraModes;
import mobi.cylerix.cameraGL.main.runnable.CameraRunnable;
import mobi.cylerix.cameraGL.main.runnable.CameraThread;
import mobi.cylerix.cameraGL.main.utils.RatioAnimation;
import mobi.cylerix.cameraGL.main.utils.RatioData;
import mobi.cylerix.cameraGL.model.BackgroundColor;
import mobi.cylerix.cameraGL.model.CameraData;
import mobi.cylerix.cameraGL.tools.Console;
import mobi.cylerix.cameraGL.tools.Resolution;

public final class CameraGLView extends GLSurfaceView {

    private AppCompatActivity mAppCompatActivity;    
    private CameraRunnable mCameraRunnable;
    private CameraSurfaceRenderer mCameraSurfaceRenderer;
    private ICameraGLView mICameraGLView;
    private RatioAnimation mRatioAnimation;
    private CameraData mMainActivityData;
    
    /**
     * Renderer callbacks: a ready skin texture is passed on to the listener, an available surface
     * starts the camera runnable with the reported resolution, and a destroyed surface is only
     * logged.
     */
    private ICameraSurfaceRenderer mICameraSurfaceRenderer = new ICameraSurfaceRenderer() {
        @Override
        public void onSetSkinTexture() {
            if(mICameraGLView != null)
                mICameraGLView.onSetSkinTexture();
        }
        
        @Override
        public void onSurfaceAvailable(final Resolution resolution) {
            startCameraRunnable(resolution);
        }

        @Override
        public void onSurfaceDestroyed() {
            Console.info("onSurfaceDestroyed");
        }
    };
    
    public CameraGLView(final AppCompatActivity activity) {
        this(activity, null, 0);
    }

    public CameraGLView(final AppCompatActivity activity, final AttributeSet attrs) {
        this(activity, attrs, 0);
    }
    
    /**
     * defStyle is accepted but never used. The view is built on the application context, while the
     * activity is kept for runOnUiThread. The EGL client version has to be set before setRenderer,
     * because GLSurfaceView rejects it once a renderer exists.
     */
    public CameraGLView(final AppCompatActivity activity, final AttributeSet attrs, final int defStyle) {
        super(activity.getApplicationContext(), attrs);
        
        mAppCompatActivity = activity;
        mCameraSurfaceRenderer = new CameraSurfaceRenderer(this, activity.getApplicationContext());
        mCameraSurfaceRenderer.setICameraSurfaceRenderer(mICameraSurfaceRenderer);
        setEGLContextClientVersion(2);
        setRenderer(mCameraSurfaceRenderer);
        CameraThread.start();
        mCameraRunnable = new CameraRunnable(activity, this);
        CameraThread.add(mCameraRunnable);
    }
    
    // ========================================================================
    // PUBLIC METHODS
    // ========================================================================
    
    public CameraRunnable getCameraRunnable() {
        return mCameraRunnable;
    }
    
    public CameraSurfaceRenderer getCameraSurfaceRenderer() {
        return mCameraSurfaceRenderer;
    }

    public String getGPUName() {
        return mGPUName;
    }

    public ICameraGLView getICameraGLView() {
        return mICameraGLView;
    }
    
    public CameraModes.Direction getLastCameraDirection() {
        // Any is the fallback when no CameraData has been set.
        return mMainActivityData == null ? CameraModes.Direction.Any : mMainActivityData.getLastCameraDirection();
    }
    
    public RatioData getLastRatioData() {
        return mMainActivityData == null ? null : mMainActivityData.getLastRatioData();
    }
    
    public Resolution getResolutionPreview() {
        return mCameraRunnable != null ? mCameraRunnable.getResolutionPreview() : null;
    }
    
    public Resolution getResolutionVideo() {
        return mCameraRunnable != null ? mCameraRunnable.getResolutionVideo() : null;
    }
    
    public Surface getSurface() {
        return getHolder() == null ? null : getHolder().getSurface();
    }
    
    public int getSurfaceHeightMax() {
        return mSurfaceHeightMax;
    }
    
    public int getSurfaceHeightOnStart() {
        return mSurfaceHeightOnStart;
    }
    
    /**
     * Resizes the renderer's SurfaceTexture default buffer to the requested size before returning
     * it. Returns null while the renderer has no texture.
     */
    public SurfaceTexture getSurfaceTexture(final int width, final int height) {
        final SurfaceTexture result = mCameraSurfaceRenderer != null ? mCameraSurfaceRenderer.getSurfaceTexture() : null;
        if(result != null) {
            result.setDefaultBufferSize(width, height);
        }
        return result;
    }
    
    public int getSurfaceWidthMax() {
        return mSurfaceWidthMax;
    }
    
    public int getSurfaceWidthOnStart() {
        return mSurfaceWidthOnStart;
    }
    
    public boolean isSurfaceAvailable() {
        return mCameraSurfaceRenderer == null ? false : mCameraSurfaceRenderer.isSurface();
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Keeps the largest measured size seen so far. If either dimension grows, both are
        // replaced, so one of them can shrink. Example: stored 1080x1920, then a measure of
        // 1080x1700 is ignored, but a measure of 1200x1700 stores 1200x1700.
        final int widthMeasure = View.MeasureSpec.getSize(widthMeasureSpec);
        final int heightMeasure = View.MeasureSpec.getSize(heightMeasureSpec);
        
        if(widthMeasure > mSurfaceWidthOnStart || heightMeasure > mSurfaceHeightOnStart) {
            mSurfaceWidthOnStart = widthMeasure;
            mSurfaceHeightOnStart = heightMeasure;
        }
        super.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onPause() {    
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * setNewDimensions changes layout params, so callers on other threads go through here to run
     * it on the UI thread.
     */
    public void setAspectRatio() {
        mAppCompatActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setNewDimensions();
            }
        });
    }
    
    public void setBackgroundColor(final BackgroundColor backgroundColor) {
        if(mCameraSurfaceRenderer != null)
            mCameraSurfaceRenderer.setBackgroundColor(backgroundColor);
    }
    
    public void setData(final CameraData data) {
        mMainActivityData = data;
    }

    public void setICameraGLView(final ICameraGLView iCameraGLView) {
        mICameraGLView = iCameraGLView;
    }
    
    public void setICameraModes(final ICameraModes cameraListener) {
        if(mCameraRunnable != null)
            mCameraRunnable.setICameraModes(cameraListener);
    }
    
    public void setIPhotoSaverRunnable(final IPhotoSaverRunnable photoSaverListener) {
        if(mCameraRunnable != null)
            mCameraRunnable.setIPhotoSaverRunnable(photoSaverListener);
    }
    
    public void setLastCameraDirection(CameraModes.Direction lastCameraDirection) {
        if(mMainActivityData != null)
            mMainActivityData.setLastCameraDirection(lastCameraDirection);
    }
    
    public void setLastRatioData(final RatioData lastRatioData) {
        if(mMainActivityData != null)
            mMainActivityData.setLastRatioData(lastRatioData);
    }
    
    /**
     * Does nothing until the runnable has a preview resolution. Example: start size 1080x1920 and
     * preview 1920x1080 fit to 1080x607, so topMargin is (1920-607)*0.5 = 656 and leftMargin is 0.
     */
    public void setNewDimensions() {
        Resolution resolutionPreview = mCameraRunnable != null && mCameraRunnable.getResolutionPreview() != null ? mCameraRunnable.getResolutionPreview() : null;
        
        if(resolutionPreview != null) {
            final Resolution size = getSurfaceSize(resolutionPreview, mSurfaceWidthOnStart, mSurfaceHeightOnStart);
            mSurfaceWidth = size.getWidth();
            mSurfaceHeight = size.getHeight();
            setSurfaceSizeMax();
            
            // The cast needs the parent layout to be a FrameLayout.
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
            
            params.width = mSurfaceWidth;
            params.height = mSurfaceHeight;
            params.topMargin = (int) ((mSurfaceHeightOnStart - mSurfaceHeight) * 0.5f);
            params.leftMargin = (int) ((mSurfaceWidthOnStart - mSurfaceWidth) * 0.5f);
            
            this.setLayoutParams(params);
            
            // Posting puts onCameraReady behind the layout change just requested. The 1000 is
            // passed through unchanged.
            post(new Runnable() {
                @Override
                public void run() {
                    if(mICameraGLView != null)
                        mICameraGLView.onCameraReady(1000);
                }
            });
        }
    }
    
    /**
     * Reads the GPU name from the renderer, so this has to run after the renderer has its GL
     * context.
     */
    public void setOnCameraStarted() {
        mGPUName = mCameraSurfaceRenderer.getGPUName();
        
        if(mICameraGLView != null)
            mICameraGLView.onCameraStarted();
    }
    
    /**
     * Uses the stored ratio when useLastRatio is set and refreshes mRatioAnimation from the
     * runnable. If an animation exists, it is given the preview, surface and max sizes, and the
     * animation is posted to the UI thread. That branch needs a non-null preview resolution. The
     * chosen ratio is stored even when there is no animation.
     */
    public void setRatio(final RatioData newRatio, final Resolution videoCapturingSizeMax, final boolean useLastRatio) {
        final RatioData ratioData = useLastRatio ? getLastRatioData() : newRatio;
        
        setRatioCamera();
        
        if(mRatioAnimation != null) {
            final int previewWidth = mCameraRunnable.getResolutionPreview().getWidth();
            final int previewHeight = mCameraRunnable.getResolutionPreview().getHeight();
            
            mRatioAnimation.setVideoParameters(videoCapturingSizeMax);
            mRatioAnimation.setRatioParameters(ratioData, previewWidth, previewHeight, mSurfaceWidth, mSurfaceHeight, mSurfaceWidthMax, mSurfaceHeightMax);
            
            post(new Runnable() {
                @Override
                public void run() {
                    mRatioAnimation.animationSetRatio(CameraGLView.this, mICameraGLView, ratioData);
                }
            });
        }
        
        setLastRatioData(ratioData);
    }
    
    public void setSkinBitmap(final SkinBitmap skinBitmap) {
        if(mCameraSurfaceRenderer != null)
            mCameraSurfaceRenderer.setSkinBitmap(skinBitmap);
    }

    /**
     * queueEvent runs the binding on the GL thread, where eglGetCurrentContext returns the
     * renderer's context for the encoder to share. Locking the renderer keeps the texture ids and
     * encoder swap together. A null encoder detaches recording.
     */
    public void setVideoEncoder(final MediaVideoEncoder encoder) {
        Console.info(getClass(), "tex_id=" + mCameraSurfaceRenderer.getTextureIdCamera() + ",encoder=" + encoder);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (mCameraSurfaceRenderer) {
                    if (encoder != null) {
                        encoder.setEglContext(EGL14.eglGetCurrentContext(), mCameraSurfaceRenderer.getTextureIdCamera(), mCameraSurfaceRenderer.getTextureIdSkin());
                    }
                    mCameraSurfaceRenderer.setVideoEncoder(encoder);
                }
            }
        });
    }
    
    /**
     * Removes the holder callback only while a surface exists, then stops the runnable and quits
     * the shared CameraThread.
     */
    public void stopCamera() {
        if(isSurfaceAvailable())
            getHolder().removeCallback(this);
        stopCameraRunnable();
        CameraThread.quit();
    }
    
    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        super.surfaceChanged(holder, format, width, height);
        if(mICameraGLView != null)
            mICameraGLView.onSurfaceChanged();
    }
    
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        super.surfaceCreated(holder);
    }
    
    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        // The renderer is told before super tears down the GL surface.
        if(mCameraSurfaceRenderer != null)
            mCameraSurfaceRenderer.onSurfaceDestroyed();
        super.surfaceDestroyed(holder);
    }
    
    // ========================================================================
    // PRIVATE INSTANCES
    // ========================================================================
    
    private String mGPUName;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * The start size, stretched along the axis where the fitted surface is smaller so the preview
     * aspect is kept; these values are filled by setSurfaceSizeMax.
     */
    private int mSurfaceWidthMax;
    private int mSurfaceHeightMax;
    /**
     * The largest size recorded by onMeasure, used as the area the preview is fitted into.
     */
    private int mSurfaceWidthOnStart;
    private int mSurfaceHeightOnStart;
    
    // ========================================================================
    // PRIVATE METHODS
    // ========================================================================
    
    private Resolution getSurfaceSize(final Resolution size, final int surfaceWidth, final int surfaceHeight) {
        final float ratioW = (float) surfaceWidth / size.getWidth();
        final float ratioH = (float) surfaceHeight / size.getHeight();
        
        // scale so the preview fits inside the surface
        final float ratio = ratioH < ratioW ? ratioH : ratioW;
        
        // Casting truncates, so a scaled 607.5 becomes 607.
        final int width = (int) (size.getWidth() * ratio);
        final int height = (int) (size.getHeight() * ratio);
        
        return new Resolution(width, height);
    }
    
    /**
     * Reapplies the stored ratio to the runnable, passing the inverse of scaleDown. Does nothing
     * without a stored ratio or a runnable.
     */
    private void setLastRatioOnCameraStarted(final boolean scaleDown) {
        if(getLastRatioData() != null && getCameraRunnable() != null) {  
            getCameraRunnable().setRatio(getLastRatioData(), !scaleDown);
        }
    }
    
    private void setRatioCamera() {
        if(mCameraRunnable != null)
            mRatioAnimation = mCameraRunnable.getRatioCamera();
    }
    
    /**
     * Example: start size 1080x1920 with a fitted 1080x607. The width is not smaller, so widthMax
     * would stay 1080. The height is, so ratio = 1920/607 ≈ 3.163, widthMax becomes about 3416 and
     * heightMax stays 1920.
     */
    private void setSurfaceSizeMax() {
        mSurfaceWidthMax = mSurfaceWidthOnStart;
        mSurfaceHeightMax = mSurfaceHeightOnStart;
        
        if(mSurfaceWidth < mSurfaceWidthOnStart) {
            float ratio = (float)mSurfaceWidthOnStart / (float)mSurfaceWidth;
            mSurfaceHeightMax = (int)(mSurfaceHeight * ratio);
        }
        
        if(mSurfaceHeight < mSurfaceHeightOnStart) {
            float ratio = (float)mSurfaceHeightOnStart / (float)mSurfaceHeight;
            mSurfaceWidthMax = (int)(mSurfaceWidth * ratio);
        }
    }
    
    private void startCameraRunnable(final Resolution previewSize) {
        if(mCameraRunnable != null)
            mCameraRunnable.start(previewSize);
    }
    
    private void stopCameraRunnable() {
        if(mCameraRunnable != null)
            mCameraRunnable.stop();
    }
}
