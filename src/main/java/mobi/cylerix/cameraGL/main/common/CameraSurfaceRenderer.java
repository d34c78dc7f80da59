/*
 * Renders the camera preview on a GL surface by sampling an external OES texture that a
 * SurfaceTexture fills with camera frames. onSurfaceCreated checks for the extension, creates the
 * texture, SurfaceTexture and drawer, and records the GPU name. Each frame callback sets a
 * volatile flag, and in dirty-render mode it also asks the parent view to render. onDrawFrame then
 * latches the newest frame and its transform, uploads any pending skin bitmap as a 2D texture,
 * draws, and notifies the video encoder with both matrices. onSurfaceDestroyed releases all of it,
 * so a new onSurfaceCreated is needed before drawing resumes.
 */
package mobi.cylerix.cameraGL.main.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import mobi.cylerix.cameraGL.common.encoder.MediaVideoEncoder;
import mobi.cylerix.cameraGL.common.model.SkinBitmap;
import mobi.cylerix.cameraGL.common.openGL.Utils;
import mobi.cylerix.cameraGL.interfaces.ICameraSurfaceRenderer;
import mobi.cylerix.cameraGL.main.openGL.GLDrawer;
import mobi.cylerix.cameraGL.model.BackgroundColor;
import mobi.cylerix.cameraGL.tools.Console;
import mobi.cylerix.cameraGL.tools.Resolution;
import mobi.cylerix.cameraGL.tools.Text;

public class CameraSurfaceRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
	
	private BackgroundColor mBackgroundColor;
	private Bitmap mBitmap;
	private GLDrawer mDrawerCamera;
	private String mGPUName;
	private ICameraSurfaceRenderer mICameraSurfaceRenderer;
	
	// When set, the view renders only on request (each new camera frame).
	private boolean mIsDirtyRender;

	private boolean mIsSurface;
	private SkinBitmap mSkinBitmap;
	private SurfaceTexture mSurfaceTexture;
	private int mTextureIdCamera;
	private MediaVideoEncoder mVideoEncoder;
	/**
	 * Set by onFrameAvailable and read and reset by onDrawFrame, which may run on different
	 * threads; volatile makes the set visible to the GL thread without a lock.
	 */
	private volatile boolean mIsUpdateSurfaceTexture = false;
	
	/**
	 * Sentinel for "no texture". mTextureIdSkin starts at it, so the first setSkinTexture has no
	 * old texture to delete.
	 */
	private int mNoneTextureId = -1;	
	private int mTextureIdSkin = mNoneTextureId;
	
	/**
	 * Refilled by getTransformMatrix each time a frame is latched. Both this and mMvpMatrix are
	 * shared by reference with the drawer and encoder, and both are zeroed in onSurfaceDestroyed.
	 */
	private final float[] mSurfaceTextureMatrix = new float[16];
	private final float[] mMvpMatrix = new float[16];
	private Context mContext;
	/**
	 * Calls to the parent are skipped once it is collected or cleared in onSurfaceDestroyed.
	 */
	private final WeakReference<CameraGLView> mWeakParent;

	public CameraSurfaceRenderer(CameraGLView parent, Context context) {
		mContext = context;
		mWeakParent = new WeakReference<>(parent);
	}
	
	/**
	 * Needs a current GL context, so it runs from onSurfaceCreated. The background color is read
	 * here, so setBackgroundColor must be called before surface creation to reach the drawer.
	 */
	private void initCameraSurface(){
		mTextureIdCamera = Utils.initTextureExternal();
		mSurfaceTexture = new SurfaceTexture(mTextureIdCamera);
		mSurfaceTexture.setOnFrameAvailableListener(this);
	
		mDrawerCamera = new GLDrawer(mContext);
		mDrawerCamera.setBackgroundColor(mBackgroundColor);
		mDrawerCamera.setMatrix(mMvpMatrix, 0);
	}

	private boolean isOpenGLImageExternalSupported(){
		// The extension string is one space-separated list, so a substring test is enough.
		String extensions = GLES30.glGetString(GLES30.GL_EXTENSIONS);
		return Text.isNotEmpty(extensions) && extensions.contains("OES_EGL_image_external");
	}
	
	/**
	 * Does nothing for a null, recycled or already-held bitmap. Otherwise it recycles the previous
	 * bitmap, replaces the old skin texture and notifies the listener. It must run on the GL
	 * thread.
	 */
	private void setSkinTexture(Bitmap bitmap){
		if (null != bitmap){
			if (!bitmap.isRecycled() && !bitmap.equals(mBitmap)){
				if (null != mBitmap){
					mBitmap.recycle();
				}
				mBitmap = bitmap;
				
				if (mTextureIdSkin != mNoneTextureId){
					Utils.deleteTexture(mTextureIdSkin);
				}
				
				mTextureIdSkin = Utils.loadTexture2D(bitmap);
				
				if (null != mICameraSurfaceRenderer){
					mICameraSurfaceRenderer.onSetSkinTexture();
				}
			}
		}
	}
	
	public GLDrawer getDrawerCamera(){
		return mDrawerCamera;
	}
	
	public String getGPUName(){
		return mGPUName;
	}
	
	public float[] getMvpMatrix(){
		return mMvpMatrix;
	}
	
	public SurfaceTexture getSurfaceTexture(){
		return mSurfaceTexture;
	}
	
	public int getTextureIdCamera(){
		return mTextureIdCamera;
	}
	
	public int getTextureIdSkin(){
		return mTextureIdSkin;
	}
	
	public boolean isSurface(){
		return mIsSurface;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		if (null != mDrawerCamera){
			mDrawerCamera.clear();
		}
		
		if (null == mSurfaceTextureMatrix){
			return;
		}

		if (mIsUpdateSurfaceTexture){
			// The flag is cleared before updateTexImage, so a frame that arrives during the update
			// sets it again and is picked up on the next draw.
			mIsUpdateSurfaceTexture = false;

			if (null != mSurfaceTexture){
				mSurfaceTexture.updateTexImage();
				mSurfaceTexture.getTransformMatrix(mSurfaceTextureMatrix);
			}
			
			// The skin is checked only on frames that brought a new camera image. isUsed keeps the
			// same SkinBitmap content from being uploaded twice.
			if (null != mSkinBitmap){
				if (null != mSkinBitmap.get() && !mSkinBitmap.isUsed()){
					setSkinTexture(mSkinBitmap.get());
					mSkinBitmap.setIsUsed();
				}
			}
		}
		
		if (null != mDrawerCamera){
			mDrawerCamera.draw(mTextureIdCamera, mSurfaceTextureMatrix);
		}
		
		if (null != mVideoEncoder){
			if (mIsDirtyRender){
				synchronized (this){
					mVideoEncoder.frameAvailableSoon(mSurfaceTextureMatrix, mMvpMatrix);
				}
			}else{
				mVideoEncoder.frameAvailableSoon(mSurfaceTextureMatrix, mMvpMatrix);	
			}
		}
	}

	@Override
	public void onFrameAvailable(SurfaceTexture st) {
		mIsUpdateSurfaceTexture = true;
		
		// In dirty mode nothing draws until requestRender is called, so each camera frame triggers
		// exactly one draw. In continuous mode the flag alone is enough.
		if (mIsDirtyRender){
			final CameraGLView parent = mWeakParent.get();
			
			if (null != parent){
				parent.requestRender();
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// A zero-sized surface is ignored and the listener is not told.
		if (0 == width || 0 == height){
			return;
		}
		
		if (null != mICameraSurfaceRenderer){
			Resolution surfaceResolution = new Resolution(width, height);
			mICameraSurfaceRenderer.onSurfaceAvailable(surfaceResolution);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Without the extension nothing is created: the drawer and SurfaceTexture stay null,
		// mIsSurface stays false, and onDrawFrame draws nothing.
		if (!isOpenGLImageExternalSupported()){
			Console.error("This system does not support OES_EGL_image_external.");
			return;
		}
		
		initCameraSurface();
		mGPUName = GLES30.glGetString(GLES30.GL_RENDERER);
		mIsSurface = true;
	}
	
	/**
	 * This is not a Renderer callback, so the owner must call it. The listener is told before
	 * resources are released, and clearing the parent stops later requestRender calls.
	 */
	public void onSurfaceDestroyed(){
		mIsSurface = false;
		
		if (null != mICameraSurfaceRenderer){
			mICameraSurfaceRenderer.onSurfaceDestroyed();
		}
		
		if (null != mDrawerCamera){
			mDrawerCamera.release();
			mDrawerCamera = null;
		}

		if (null != mSurfaceTexture){
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}
		
		for (int i = 0; i < 16; i++){
			mSurfaceTextureMatrix[i] = 0;
			mMvpMatrix[i] = 0;
		}

		if (mTextureIdCamera != mNoneTextureId){
			Utils.deleteTexture(mTextureIdCamera);
		}
		
		if (mTextureIdSkin != mNoneTextureId){
			Utils.deleteTexture(mTextureIdSkin);
		}
		
		if (null != mWeakParent){
			mWeakParent.clear();
		}
		
		mVideoEncoder = null;
	}

	public void setBackgroundColor(BackgroundColor backgroundColor){
		mBackgroundColor = backgroundColor;
	}

	public void setICameraSurfaceRenderer(ICameraSurfaceRenderer iCameraSurfaceRenderer){
		mICameraSurfaceRenderer = iCameraSurfaceRenderer;
	}
	
	/**
	 * Passing false only clears the flag and leaves the view's render mode unchanged.
	 */
	public void setIsDirtyRender(boolean isDirtyRender){
		mIsDirtyRender = isDirtyRender;
		
		if (mIsDirtyRender && null != mWeakParent){
			CameraGLView parent = mWeakParent.get();
			
			if (null != parent){
				parent.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			}
		} 
	}
	
	public void setSkinBitmap(SkinBitmap skinBitmap){
		mSkinBitmap = skinBitmap;
	}
	
	public void setVideoEncoder(MediaVideoEncoder encoder){
		mVideoEncoder = encoder;
	}
}
