package mobi.cylerix.cameraGL.common.toolsEx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import mobi.cylerix.cameraGL.common.model.SkinBitmap;
import mobi.cylerix.cameraGL.interfaces.ISkinReceiver;
import mobi.cylerix.cameraGL.tools.Graphics;
import mobi.cylerix.cameraGL.views.IBitmapReceiveAdapter;

/**
 * Draws the skin view into the shared SkinBitmap on the UI thread: once (startSingle) or, for an
 * animated skin, again each time the renderer reports the last one as a texture
 * (setSkinTextureExecuted). With no skin a transparent pixel stands in, so the renderer still
 * reports a texture. When a bitmap is not taken up within a second the listener is told.
 */
public class SkinReceiver {
    private static final int TEXTURE_TIMEOUT_MS = 1000;

    private final Activity mActivity;
    private final View mSkinView;
    private final SkinBitmap mSkinBitmap;
    private final ISkinReceiver mISkinReceiver;
    private final boolean mIsNoSkin;
    private final IBitmapReceiveAdapter mIBitmapReceiveAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private volatile boolean mIsRunning;
    private volatile boolean mIsContinous;
    private volatile boolean mIsExecuted;

    private final Runnable mCapture = new Runnable() {
        @Override
        public void run() {
            if (!mIsRunning)
                return;
            mIsExecuted = false;
            mSkinBitmap.set(capture());
            mHandler.postDelayed(mTimeout, TEXTURE_TIMEOUT_MS);
        }
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            if (mIsRunning && !mIsExecuted && mISkinReceiver != null)
                mISkinReceiver.onSkinTextureNotExecuted();
        }
    };

    public SkinReceiver(Activity activity, View skinView, SkinBitmap skinBitmap, ISkinReceiver iSkinReceiver,
                        boolean isNoSkin, IBitmapReceiveAdapter iBitmapReceiveAdapter) {
        mActivity = activity;
        mSkinView = skinView;
        mSkinBitmap = skinBitmap;
        mISkinReceiver = iSkinReceiver;
        mIsNoSkin = isNoSkin;
        mIBitmapReceiveAdapter = iBitmapReceiveAdapter;
    }

    public void startContinous() {
        start(true);
    }

    public void startSingle() {
        start(false);
    }

    public void stop() {
        mIsRunning = false;
        mHandler.removeCallbacks(mCapture);
        mHandler.removeCallbacks(mTimeout);
    }

    public void setSkinTextureExecuted() {
        mIsExecuted = true;
        mHandler.removeCallbacks(mTimeout);
        if (mIsRunning && mIsContinous)
            mActivity.runOnUiThread(mCapture);
    }

    private void start(boolean isContinous) {
        mIsContinous = isContinous;
        mIsRunning = true;
        mActivity.runOnUiThread(mCapture);
    }

    private Bitmap capture() {
        if (mIsNoSkin || mSkinView == null || mSkinView.getWidth() == 0 || mSkinView.getHeight() == 0)
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        return Graphics.bitmapFromView(mSkinView, mSkinView.getWidth(), mSkinView.getHeight());
    }
}
