package mobi.cylerix.camera.controllers;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.View;

import mobi.cylerix.camera.model.ResolutionModel;

/**
 * What SurfaceController tells its owner: a preview surface is ready, or its view is added or removed.
 */
public interface ISurfacesController {

    void onCreated(SurfaceTexture surface, ResolutionModel resolution);

    void onCreated(SurfaceHolder surface, ResolutionModel resolution);

    void onDeInit(View surfaceComponent);

    void onInit(View surfaceComponent);
}
