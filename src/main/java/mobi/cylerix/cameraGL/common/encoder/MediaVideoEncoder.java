/*
 * Feeds an H.264 encoder through its input surface rather than byte buffers. prepare() configures
 * the codec and creates mSurface; setEglContext() then starts a RenderThread whose EGL context
 * shares the GL view's, so it can sample the view's camera and skin textures. Each
 * frameAvailableSoon(texMatrix, mvpMatrix) queues a drain in MediaEncoder and a draw on the render
 * thread, which renders into mSurface and swaps, passing the frame to the codec. release() ends
 * the render thread before the surface and codec are freed.
 */
package mobi.cylerix.cameraGL.common.encoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.view.Surface;

import java.io.IOException;

import mobi.cylerix.cameraGL.R;
import mobi.cylerix.cameraGL.main.openGL.GLDrawer;
import mobi.cylerix.cameraGL.main.openGL.GLDrawerBase;
import mobi.cylerix.cameraGL.tools.Console;

/**
 * Encodes H.264 from a codec input surface. The GL view hands over its EGL context and its camera
 * and skin textures (setEglContext); each frameAvailableSoon(texMatrix, mvpMatrix) then draws the
 * camera frame, with the skin over it, into that surface on this encoder's render thread.
 */
public class MediaVideoEncoder extends MediaEncoder {
    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 25;
    /**
     * Bits per pixel per frame: bit rate = BPP × FRAME_RATE × width × height, e.g. 0.25 × 25 ×
     * 1280 × 720 = 5 760 000 bit/s.
     */
    private static final float BPP = 0.25f;
    /**
     * EGL config attribute asking for surfaces that a video encoder can consume.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private final Context mContext;
    private final int mWidth;
    private final int mHeight;
    private final boolean mIsSkinAnimated;
    private Surface mSurface;
    private RenderThread mRenderThread;

    public MediaVideoEncoder(final Context context, final MediaMuxerWrapper muxer, final MediaEncoderListener listener,
                             final int width, final int height, final boolean isSkinAnimated) {
        super(muxer, listener);
        mContext = context;
        mWidth = width;
        mHeight = height;
        mIsSkinAnimated = isSkinAnimated;
    }

    /**
     * Draws only when the base call accepted the frame, that is while capturing and not stopping;
     * before setEglContext() there is no render thread and only the drain is requested.
     */
    public boolean frameAvailableSoon(final float[] texMatrix, final float[] mvpMatrix) {
        final boolean result = super.frameAvailableSoon();
        if (result && mRenderThread != null)
            mRenderThread.draw(texMatrix, mvpMatrix);
        return result;
    }

    /**
     * The render thread reads mSurface when it starts, so this must follow prepare(); a negative
     * textureIdSkin means no skin is drawn.
     */
    public void setEglContext(final EGLContext sharedContext, final int textureIdCamera, final int textureIdSkin) {
        mRenderThread = new RenderThread(sharedContext, textureIdCamera, textureIdSkin);
        mRenderThread.start();
    }

    @Override
    protected void prepare() throws IOException {
        // Resets per-recording state so a fresh track is added on the first format change.
        mTrackIndex = -1;
        mMuxerStarted = mIsEOS = false;

        final MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        // Surface color format: input arrives through createInputSurface(), not through encode().
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (BPP * FRAME_RATE * mWidth * mHeight));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // A still skin changes nothing between frames, so key frames may come less often.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIsSkinAnimated ? 1 : 5);

        // createInputSurface() is only allowed between configure() and start(), which fixes the
        // order of these calls.
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mSurface = mMediaCodec.createInputSurface();
        mMediaCodec.start();
        if (mListener != null) {
            try {
                mListener.onPrepared(this);
            } catch (final Exception e) {
                Console.exception(getClass(), e);
            }
        }
    }

    @Override
    protected void release() {
        // The render thread is stopped and joined first, so no swap reaches mSurface or the codec
        // after they are released; an interrupted join restores the interrupt flag and continues.
        if (mRenderThread != null) {
            mRenderThread.quit();
            try {
                mRenderThread.join();
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mRenderThread = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        super.release();
    }

    @Override
    protected void signalEndOfInputStream() {
        if (mMediaCodec != null)
            mMediaCodec.signalEndOfInputStream();
        mIsEOS = true;
    }

    /**
     * Draws 2D textures; the skin bitmap's first row is its top, so its texture matrix flips it.
     */
    private static class SkinDrawer extends GLDrawerBase {
        /**
         * Translating by 1 and then scaling y by −1 maps texture coordinate v to 1 − v, e.g. 0 → 1
         * and 0.25 → 0.75.
         */
        private final float[] mTexMatrix = new float[16];

        SkinDrawer(final Context context) {
            super(context, R.raw.fs_image, GLES30.GL_TEXTURE_2D);
            Matrix.setIdentityM(mTexMatrix, 0);
            Matrix.translateM(mTexMatrix, 0, 0, 1, 0);
            Matrix.scaleM(mTexMatrix, 0, 1, -1, 1);
            setMatrix(null, 0);
        }

        /**
         * Uses the fixed flip matrix with the base class's MVP matrix and binds the texture on
         * unit 0.
         */
        void draw(final int texture) {
            GLES30.glUseProgram(mProgramHandler);
            setVerticles();
            GLES30.glUniformMatrix4fv(mTexMatrixLocation, 1, false, mTexMatrix, 0);
            GLES30.glUniformMatrix4fv(mMVPMatrixLocation, 1, false, mMvpMatrix, 0);
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
            GLES30.glBindTexture(mTextureTarget, texture);
            GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, VERTEX_NUM);
        }

        @Override
        protected void release() {
            super.release();
        }
    }

    /**
     * Owns the encoder's EGL context and draws each requested frame into mSurface; caller threads
     * only post matrices under mLock.
     */
    private class RenderThread extends Thread {
        private final Object mLock = new Object();
        private final EGLContext mSharedContext;
        private final int mTextureIdCamera;
        private final int mTextureIdSkin;
        private final float[] mTexMatrix = new float[16];
        private final float[] mMvpMatrix = new float[16];
        /**
         * Pending draws; run() clears it at once, so draws that pile up during one render collapse
         * into a single frame with the latest matrices.
         */
        private int mRequestDraw;
        private boolean mRequestQuit;

        RenderThread(final EGLContext sharedContext, final int textureIdCamera, final int textureIdSkin) {
            super("MediaVideoEncoder.RenderThread");
            mSharedContext = sharedContext;
            mTextureIdCamera = textureIdCamera;
            mTextureIdSkin = textureIdSkin;
        }

        /**
         * Copies the matrices under mLock, so callers may reuse their arrays at once; ignored
         * after quit().
         */
        void draw(final float[] texMatrix, final float[] mvpMatrix) {
            synchronized (mLock) {
                if (mRequestQuit)
                    return;
                System.arraycopy(texMatrix, 0, mTexMatrix, 0, 16);
                System.arraycopy(mvpMatrix, 0, mMvpMatrix, 0, 16);
                mRequestDraw++;
                mLock.notifyAll();
            }
        }

        void quit() {
            synchronized (mLock) {
                mRequestQuit = true;
                mLock.notifyAll();
            }
        }

        @Override
        public void run() {
            // Sets up EGL on this thread: a display, a recordable RGBA 8888 ES 2 config, a context
            // sharing mSharedContext so the view's texture ids are valid here, and a window
            // surface on the codec input.
            final EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            final int[] version = new int[2];
            EGL14.eglInitialize(display, version, 0, version, 1);
            final int[] attributes = {
                    EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
            final EGLConfig[] configs = new EGLConfig[1];
            final int[] numConfigs = new int[1];
            // Without a matching config the thread ends and no frame reaches the codec.
            if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
                Console.error(MediaVideoEncoder.class, "no recordable EGL config");
                return;
            }
            final EGLContext context = EGL14.eglCreateContext(display, configs[0], mSharedContext,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            final EGLSurface surface = EGL14.eglCreateWindowSurface(display, configs[0], mSurface, new int[]{EGL14.EGL_NONE}, 0);
            EGL14.eglMakeCurrent(display, surface, surface, context);

            final GLDrawer drawerCamera = new GLDrawer(mContext);
            final SkinDrawer drawerSkin = mTextureIdSkin >= 0 ? new SkinDrawer(mContext) : null;
            // The viewport spans the encoder frame size, whatever the view's size.
            GLES30.glViewport(0, 0, mWidth, mHeight);
            final float[] texMatrix = new float[16];
            final float[] mvpMatrix = new float[16];
            while (true) {
                synchronized (mLock) {
                    // An interrupt is treated as a quit request.
                    while (!mRequestQuit && mRequestDraw == 0) {
                        try {
                            mLock.wait();
                        } catch (final InterruptedException e) {
                            mRequestQuit = true;
                        }
                    }
                    if (mRequestQuit)
                        break;
                    mRequestDraw = 0;
                    // Matrices are copied to locals so drawing runs outside mLock and draw() never
                    // waits on a frame.
                    System.arraycopy(mTexMatrix, 0, texMatrix, 0, 16);
                    System.arraycopy(mMvpMatrix, 0, mvpMatrix, 0, 16);
                }
                // Each frame: clear, draw the camera texture with the given texture and MVP
                // matrices, then the skin on top.
                drawerCamera.clear();
                drawerCamera.setMatrix(mvpMatrix, 0);
                drawerCamera.draw(mTextureIdCamera, texMatrix);
                if (drawerSkin != null) {
                    GLES30.glEnable(GLES30.GL_BLEND);
                    // ONE, ONE_MINUS_SRC_ALPHA composites a premultiplied-alpha skin over the
                    // camera image.
                    GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA);
                    drawerSkin.draw(mTextureIdSkin);
                    GLES30.glDisable(GLES30.GL_BLEND);
                }
                // getPTSUs() is in microseconds and eglPresentationTimeANDROID takes nanoseconds,
                // so 2 000 000 µs becomes 2 000 000 000 ns; the codec stamps this frame with it.
                EGLExt.eglPresentationTimeANDROID(display, surface, getPTSUs() * 1000L);
                EGL14.eglSwapBuffers(display, surface);
            }
            // Drawers are freed while the context is still current, then EGL is torn down in
            // reverse order of creation.
            drawerCamera.release();
            if (drawerSkin != null)
                drawerSkin.release();
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
        }
    }
}
