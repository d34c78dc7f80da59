/*
 * Creates the preview surface component, hands it to a listener to attach or detach, and reports
 * each created surface along with a target resolution. That resolution comes from the largest
 * surface size seen so far for the current orientation, kept in Extras, passed to Ratio together
 * with the start ratio. setStartRatio must therefore run before the surface is created, and
 * getResolution works only after a surface has been created.
 */
package mobi.cylerix.camera.controllers;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.View;

import mobi.cylerix.camera.extras.Extras;
import mobi.cylerix.camera.model.ResolutionModel;
import mobi.cylerix.camera.surfaces.ISurfaceComponent;
import mobi.cylerix.camera.surfaces.SurfaceViewComponent;
import mobi.cylerix.camera.surfaces.TextureViewComponent;
import mobi.cylerix.camera.tools.Ratio;

public class SurfaceController {

    private Context mContext;
    private Extras mExtras;
    private ISurfacesController mISurfacesController;

    private Ratio mRatio;
    private View mSurfaceComponent;

    private final int SURFACE_VIEW = 0;
    private final int SURFACE_TEXTURE = 1;
    /**
     * Fixed to SURFACE_TEXTURE, so init builds a TextureViewComponent.
     */
    private int mComponentType = SURFACE_TEXTURE;
    private int mStartRatioX;
    private int mStartRatioY;
    private boolean mIsPortrait;

    public SurfaceController(Context context, Extras extras, ISurfacesController surfaceController) {
        mContext = context;
        mExtras = extras;
        mISurfacesController = surfaceController;
    }

    private ISurfaceComponent mISurfaceComponent = new ISurfaceComponent() {

        @Override
        public void onSurfaceCreated(SurfaceTexture surface, int width, int height) {
            if (mISurfacesController != null) {
                ResolutionModel resolutionModel = getSurfaceResolution(width, height);
                mISurfacesController.onCreated(surface, resolutionModel);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder surface, int width, int height) {
            if (mISurfacesController != null) {
                ResolutionModel resolutionModel = getSurfaceResolution(width, height);
                mISurfacesController.onCreated(surface, resolutionModel);
            }
        }

    };

    /**
     * Rebuilds mRatio from the maximum size on every surface creation; getResolution reuses that
     * instance.
     */
    private ResolutionModel getSurfaceResolution(int maxWidth, int maxHeight) {
        ResolutionModel maxSize = getSurfaceResolutionMax(maxWidth, maxHeight);
        mRatio = new Ratio(maxSize.getWidth(), maxSize.getHeight());
        return mRatio.getResolution(mStartRatioX, mStartRatioY);
    }

    /**
     * The maxima for each orientation only grow. With a stored portrait width of 1080, a reported
     * 720 gives 1080, while a reported 1440 gives 1440 and overwrites the stored value. Each
     * Extras getter is passed 0.
     */
    private ResolutionModel getSurfaceResolutionMax(int maxWidth, int maxHeight) {

        int surfaceWidthMax  = mIsPortrait ? mExtras.getSurfaceWidthMaxPortrait(0) : mExtras.getSurfaceWidthMaxLandscape(0);
        int surfaceHeightMax = mIsPortrait ? mExtras.getSurfaceHeightMaxPortrait(0) : mExtras.getSurfaceHeightMaxLandscape(0);

        if (surfaceWidthMax < maxWidth) {
            surfaceWidthMax = maxWidth;
            if (mIsPortrait) mExtras.setSurfaceWidthMaxPortrait(maxWidth);
            else             mExtras.setSurfaceWidthMaxLandscape(maxWidth);
        }

        if (surfaceHeightMax < maxHeight) {
            surfaceHeightMax = maxHeight;
            if (mIsPortrait) mExtras.setSurfaceHeightMaxPortrait(maxHeight);
            else             mExtras.setSurfaceHeightMaxLandscape(maxHeight);
        }

        return new ResolutionModel(surfaceWidthMax, surfaceHeightMax);

    }

    public void deInit() {
        if (mISurfacesController != null) mISurfacesController.onDeInit(mSurfaceComponent);
    }

    public ResolutionModel getResolution(int ratioX, int ratioY) {
        return mRatio.getResolution(ratioX, ratioY);
    }

    public void init() {
        // A new component is created on each init, and deInit later passes this same instance to
        // onDeInit.
        mSurfaceComponent = mComponentType != SURFACE_TEXTURE ?
                new SurfaceViewComponent(mContext, mISurfaceComponent) : new TextureViewComponent(mContext, mISurfaceComponent);
        if (mISurfacesController != null) mISurfacesController.onInit(mSurfaceComponent);
    }

    /**
     * Landscape swaps the axes, so 3:4 given with isPortrait false is stored as 4:3.
     */
    public void setStartRatio(int ratioX, int ratioY, boolean isPortrait) {
        if (isPortrait) {
            mStartRatioX = ratioX;
            mStartRatioY = ratioY;
        } else {
            mStartRatioX = ratioY;
            mStartRatioY = ratioX;
        }
        mIsPortrait = isPortrait;
    }

}
