/*
 * Draws frames that arrive through a SurfaceTexture backed by an external texture, and passes each
 * drawn frame on to an optional encoder. onSurfaceCreated builds a GLDrawerVideo and a
 * SurfaceTexture on its texture, then hands a Surface to the IVideoSurfaceRenderer listener, which
 * fills it with frames. Each new frame goes to onFrameAvailable, which sets a volatile flag and
 * requests a render. onDrawFrame then latches the image, reads its transform, uploads a pending
 * skin bitmap, draws, and calls frameAvailableSoon on the encoder. onSurfaceDestroyed frees all
 * the GL objects and resets the ids so the next creation starts from scratch.
 */
package mobi.cylerix.cameraGL.video.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import mobi.cylerix.cameraGL.common.encoder.MediaVideoEncoder;
import mobi.cylerix.cameraGL.common.model.SkinBitmap;
import mobi.cylerix.cameraGL.common.openGL.Utils;
import mobi.cylerix.cameraGL.model.BackgroundColor;
import mobi.cylerix.cameraGL.tools.Console;
import mobi.cylerix.cameraGL.tools.Text;
import mobi.cylerix.cameraGL.video.interfaces.IVideoSurfaceRenderer;
import mobi.cylerix.cameraGL.video.openGL.GLDrawerVideo;

public class VideoSurfaceRenderer
        implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    private BackgroundColor mBackgroundColor;
    private Bitmap mBitmap;
    private int mBorderHeight;
    private int mBorderWidth;
    private GLDrawerVideo mGLDrawerVideo;
    private IVideoSurfaceRenderer mIVideoSurfaceRenderer;
    private boolean mIsDirtyRender;
    private boolean mIsFullScreenVideo;
    private boolean mIsSetBorderSizes;
    private boolean mIsSurface;
    /**
     * Set in onFrameAvailable, which may run on a thread other than the GL thread, and cleared in
     * onDrawFrame. Volatile makes each thread see the other's write.
     */
    private volatile boolean mIsUpdateSurfaceTexture = false;
    /**
     * Shared by reference. The drawer gets it through setMatrix, the view scales it in place, and
     * the encoder receives it each frame. It is zeroed when the surface is destroyed.
     */
    private final float[] mMvpMatrix = new float[16];
    /**
     * Sentinel meaning no texture is allocated.
     */
    private final int mNoneTextureId = -1;
    /**
     * Refilled by getTransformMatrix each time a new image is latched, and reused as-is on redraws
     * without one.
     */
    private final float[] mSurfaceTextureMatrix = new float[16];
    private SkinBitmap mSkinBitmap;
    private SurfaceTexture mSurfaceTexture;
    private int mTextureIdVideo;
    private int mTextureIdSkin = mNoneTextureId;
    private MediaVideoEncoder mVideoEncoder;
    /**
     * Weak, so the renderer does not keep the view alive. get() returns null once the view has
     * been collected.
     */
    private final WeakReference<VideoGLSurfaceView> mWeakParent;
    private Context mContext;

    public VideoSurfaceRenderer(VideoGLSurfaceView videoGLSurfaceView, Context context) {
        mContext = context;
        mWeakParent = new WeakReference<VideoGLSurfaceView>(videoGLSurfaceView);
    }

    /**
     * Sets the clear colour to red, then clears four scissored strips along the edges. The border
     * sizes are computed only on the first call.
     */
    private void drawBorder() {
        setBorderSizes();
        GLES30.glClearColor(1.0f, 0.0f, 0.0f, 0.0f);
        drawBorderLeft();
        drawBorderTop();
        drawBorderRight();
        drawBorderBottom();
    }

    private void drawBorderBottom() {
        GLES30.glEnable(GLES30.GL_SCISSOR_TEST);
        GLES30.glScissor(0, 0, mWeakParent.get().getWidth(), mBorderHeight);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glDisable(GLES30.GL_SCISSOR_TEST);
    }

    private void drawBorderLeft() {
        GLES30.glEnable(GLES30.GL_SCISSOR_TEST);
        GLES30.glScissor(0, 0, mBorderWidth, mWeakParent.get().getHeight());
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glDisable(GLES30.GL_SCISSOR_TEST);
    }

    private void drawBorderRight() {
        GLES30.glEnable(GLES30.GL_SCISSOR_TEST);
        // glScissor takes x, y, width and height. For a width of 622 and a border of 9, the box
        // starts at x = 613 and is 622 wide; it is clipped at the surface edge, leaving a 9-pixel
        // strip.
        GLES30.glScissor(
                mWeakParent.get().getWidth() - mBorderWidth, 0,
                mWeakParent.get().getWidth(), mWeakParent.get().getHeight());
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glDisable(GLES30.GL_SCISSOR_TEST);
    }

    private void drawBorderTop() {
        GLES30.glEnable(GLES30.GL_SCISSOR_TEST);
        GLES30.glScissor(0, mWeakParent.get().getHeight() - mBorderHeight,
                mWeakParent.get().getWidth(),
                mWeakParent.get().getHeight());
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glDisable(GLES30.GL_SCISSOR_TEST);
    }

    @SuppressWarnings("unused")
    private void drawTestBox() {
        // Clears a red 100 x 100 square whose lower-left corner sits at (100, 100).
        int testBoxSize = 100;
        GLES30.glClearColor(1.0f, 0.0f, 0.0f, 0.0f);
        GLES30.glEnable(GLES30.GL_SCISSOR_TEST);
        GLES30.glScissor(testBoxSize, testBoxSize, testBoxSize, testBoxSize);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glDisable(GLES30.GL_SCISSOR_TEST);

    }

    /**
     * GLSurfaceView can call onSurfaceCreated again after losing its context, so any earlier
     * SurfaceTexture and drawer are released first. The listener is detached before release. A
     * Surface is handed over only if a listener is already set at this point.
     */
    private void initVideoSurface() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.setOnFrameAvailableListener(null);
            mSurfaceTexture.release();
        }
        if (mGLDrawerVideo != null) {
            mGLDrawerVideo.release();
        }
        mGLDrawerVideo = new GLDrawerVideo(mContext);
        mGLDrawerVideo.setMatrix(mMvpMatrix, 0);
        mTextureIdVideo = mGLDrawerVideo.getTextureId();
        mSurfaceTexture = new SurfaceTexture(mTextureIdVideo);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        if (mIVideoSurfaceRenderer != null) {
            Surface surface = new Surface(mSurfaceTexture);
            int delay = 1000;
            mIVideoSurfaceRenderer.onSurfaceSet(surface, delay);
        }
    }

    private boolean isOpenGLImageExternalSupported() {
        // Needs a current GL context. A null or empty extension string counts as not supported.
        String extensions = GLES30.glGetString(GLES30.GL_EXTENSIONS);
        boolean isSupported = Text.isNotEmpty(extensions);
        if (isSupported) {
            isSupported = extensions.contains("OES_EGL_image_external");
        }
        return isSupported;
    }

    private void setBackgroundColor() {
        if (mGLDrawerVideo != null) {
            mGLDrawerVideo.setBackgroundColor(mBackgroundColor);
        }
    }

    /**
     * Runs once for the renderer's lifetime, because the flag is never reset. Widths other than
     * the two listed leave both sizes at 0, so every strip is empty.
     */
    private void setBorderSizes() {
        if (mIsSetBorderSizes) {
            return;
        }
        mIsSetBorderSizes = true;
        int width = mWeakParent.get().getWidth();
        int height = mWeakParent.get().getHeight();
        Console.info(getClass(), "BORDER SET SIZES: " + width + " x " + height);
        if (width == 1004) {
            mBorderWidth = 2;
            mBorderHeight = 2;
        } else if (width == 622) {
            mBorderWidth = 9;
            mBorderHeight = 13;
        }
    }

    /**
     * Skips a null bitmap, a recycled bitmap and one equal to the bitmap already uploaded.
     * Otherwise it deletes the previous skin texture before loading the new one, so at most one
     * skin texture exists.
     */
    private void setSkinTexture(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        } else if (bitmap.isRecycled()) {
            return;
        } else if (bitmap.equals(mBitmap)) {
            return;
        } else {
            mBitmap = bitmap;
        }

        if (mTextureIdSkin != mNoneTextureId) {
            Utils.deleteTexture(mTextureIdSkin);
        }
        mTextureIdSkin = Utils.loadTexture2D(bitmap);
        if (mIVideoSurfaceRenderer != null) {
            mIVideoSurfaceRenderer.onSetSkinTexture();
        }
    }

    public GLDrawerVideo getGLDrawerVideo() {
        return mGLDrawerVideo;
    }

    public float[] getMvpMatrix() {
        return mMvpMatrix;
    }

    public int getTextureIdSkin() {
        return mTextureIdSkin;
    }

    public int getTextureIdVideo() {
        return mTextureIdVideo;
    }

    public boolean isSurface() {
        return mIsSurface;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clears every frame, even when no new image has arrived.
        int clearMask = GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT;
        GLES30.glClear(clearMask);
        if (mSurfaceTextureMatrix == null) {
            return;
        }
        if (mIsUpdateSurfaceTexture) {
            // The flag is cleared before updateTexImage, so a frame signalled during the update
            // sets it again and is not lost.
            mIsUpdateSurfaceTexture = false;
            if (mSurfaceTexture != null) {
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mSurfaceTextureMatrix);
            }
            // The skin is uploaded only when a frame arrives and either it is unused or its
            // texture was freed. That covers re-uploading after a surface is recreated, since the
            // id is reset to the sentinel then.
            if (mSkinBitmap != null && mSkinBitmap.get() != null
                    && (!mSkinBitmap.isUsed() || mTextureIdSkin == mNoneTextureId)) {
                setSkinTexture(mSkinBitmap.get());
                mSkinBitmap.setIsUsed();
            }
        }

        if (mGLDrawerVideo == null) {
            return;
        }
        mGLDrawerVideo.draw(mTextureIdVideo, mSurfaceTextureMatrix);
        if (mVideoEncoder == null) {
            return;
        }
        // In dirty-render mode the call holds this renderer's monitor, which matches the lock
        // taken when the view swaps encoders.
        if (mIsDirtyRender) {
            synchronized (this) {
                mVideoEncoder.frameAvailableSoon(mSurfaceTextureMatrix, mMvpMatrix);
            }
        } else {
            mVideoEncoder.frameAvailableSoon(mSurfaceTextureMatrix, mMvpMatrix);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        mIsUpdateSurfaceTexture = true;
        // In dirty-render mode nothing is drawn without this request, so frames would never show.
        if (mIsDirtyRender) {
            VideoGLSurfaceView videoGLSurfaceView = mWeakParent.get();
            if (videoGLSurfaceView != null) {
                videoGLSurfaceView.requestRender();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // A zero width or height is ignored. Each non-zero change notifies the listener.
        if (width == 0 || height == 0) {
            return;
        }
        if (mIVideoSurfaceRenderer != null) {
            mIVideoSurfaceRenderer.onSurfaceAvailable();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        boolean isSupported = isOpenGLImageExternalSupported();
        // When the extension is missing, no drawer or texture is created and mIsSurface stays
        // false. onDrawFrame then only clears the screen.
        if (!isSupported) {
            Console.error("This system does not support OES_EGL_image_external.");
            return;
        }
        initVideoSurface();
        mIsSurface = true;
        // The public setter only stores the colour, so the drawer gets it here, at surface
        // creation.
        setBackgroundColor();
    }

    /**
     * Called through queueEvent from the view, so the GL context is still current for the texture
     * deletes. The listener is told before the SurfaceTexture it was given is released. Clearing
     * mBitmap lets the same bitmap be uploaded again later.
     */
    public void onSurfaceDestroyed() {
        mIsSurface = false;

        if (mIVideoSurfaceRenderer != null) {
            mIVideoSurfaceRenderer.onSurfaceDestroyed();
        }
        if (mGLDrawerVideo != null) {
            mGLDrawerVideo.release();
            mGLDrawerVideo = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        int initValue = 0;
        for (int i = 0; i < 16; i++) {
            mSurfaceTextureMatrix[i] = initValue;
            mMvpMatrix[i] = initValue;
        }

        if (mTextureIdVideo != mNoneTextureId) {
            Utils.deleteTexture(mTextureIdVideo);
            mTextureIdVideo = mNoneTextureId;
        }
        if (mTextureIdSkin != mNoneTextureId) {
            Utils.deleteTexture(mTextureIdSkin);
            mTextureIdSkin = mNoneTextureId;
        }
        mBitmap = null;
    }

    public void setBackgroundColor(BackgroundColor backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public void setIVideoSurfaceRenderer(IVideoSurfaceRenderer iVideoSurfaceRenderer) {
        mIVideoSurfaceRenderer = iVideoSurfaceRenderer;
    }

    /**
     * Only true changes the view's render mode; false leaves it as it was. It dereferences the
     * parent directly, so the view must still exist.
     */
    public void setIsDirtyRender(boolean isDirtyRender) {
        mIsDirtyRender = isDirtyRender;
        if (mIsDirtyRender && mWeakParent != null) {
            mWeakParent.get().setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

    /**
     * Only stored here. The bitmap is uploaded on the GL thread at the next frame in onDrawFrame.
     */
    public void setSkinBitmap(SkinBitmap skinBitmap) {
        mSkinBitmap = skinBitmap;
    }

    public void setVideoEncoder(MediaVideoEncoder mediaVideoEncoder) {
        mVideoEncoder = mediaVideoEncoder;
    }

}
