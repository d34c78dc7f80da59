package mobi.cylerix.camera.controllers;

import mobi.cylerix.camera.model.RatioModel;

/** Told when a ratios controller moves to another aspect ratio. */
public interface IBaseRatiosController {
    void onAspectRatioChanged(RatioModel ratio);
}
