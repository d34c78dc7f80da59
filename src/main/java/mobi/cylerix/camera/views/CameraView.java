/*
 * Hosts a camera preview in a FrameLayout that sizes itself to the preview's dimensions and passes
 * mode and setting changes on to a CameraController. Settings such as video mode and 1:1 are
 * stored as extras on the controller's settings intent and, for 1:1, also copied onto the engine.
 * The constructor reads the scale type from XML and keeps it in step with a ViewMeasurer, and
 * onMeasure uses that measurer to turn preview dimensions into exact measure specs. Orientation
 * detection runs only while the view is attached. The constructor never assigns cameraController,
 * so it must be set before any accessor that reads it is called.
 */
package mobi.cylerix.camera.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import lib.camera.core.Styleable;
import lib.camera.core.controller.CameraController;
import lib.camera.core.device.engine.CameraEngine;
import lib.camera.core.flash.FlashMode;
import lib.camera.core.listener.CameraListener;
import lib.camera.core.measure.ViewMeasurer;
import lib.camera.core.model.Ratio;
import lib.camera.core.model.ScaleType;
import lib.camera.core.model.Size;
import lib.camera.core.model.VideoModel;
import lib.camera.core.settings.CameraSettings;
import lib.camera.core.util.OrientationDetector;
import lib.camera.core.util.OrientationListener;
import lib.camera.core.util.SizeCalculator;

import java.util.List;

public class CameraView extends FrameLayout {

    public CameraController cameraController;
    public ScaleType scaleType;

    public OrientationDetector orientation;

    public OrientationListener orientationListener = new OrientationListener() {};

    public ViewMeasurer measurer;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleType = ScaleType.DOWN;
        orientation = new OrientationDetector(context, orientationListener);
        measurer = new ViewMeasurer();

        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.CameraView, 0, 0);
        try {
            // The attribute value is used as an index into ScaleType.values(), so XML values must
            // follow the enum's declaration order. An absent attribute gives index 1, and a value
            // outside the enum's range throws ArrayIndexOutOfBoundsException.
            scaleType = ScaleType.values()[ta.getInt(Styleable.CameraView_CameraView_scaleType, 1)];
            measurer.scaleType = scaleType;
        } finally {
            // The recycle call sits in finally so the TypedArray is released even if reading the
            // attribute throws.
            ta.recycle();
        }
    }

    public boolean isOpened() {
        return cameraController.cameraManager.videoBuilder.opened;
    }

    public boolean isRunning() {
        return cameraController.cameraManager.isRunning();
    }

    public boolean getIs1To1() {
        CameraSettings data = cameraController.settings;
        // The flag lives in the settings intent, so it reads false when the extra was never
        // written.
        return data.intent.getBooleanExtra(data.is1To1Key, false);
    }

    public OrientationDetector getOrientation() {
        return orientation;
    }

    public List<Ratio> getRatios() {
        CameraEngine cameraManager = cameraController.cameraManager;
        // The engine's current mode picks the list: video ratios in video mode, photo ratios
        // otherwise.
        return cameraManager.config.isVideoMode() ? cameraManager.videoRatios : cameraManager.photoRatios;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public Ratio getStartRatio() {
        return cameraController.startRatio;
    }

    public VideoModel getVideoModelDefault() {
        return cameraController.cameraManager.getVideoModelDefault();
    }

    /**
     * This edits the existing params object in place without calling setLayoutParams, so the
     * change shows at the next layout pass. A view with no layout params throws
     * NullPointerException.
     */
    public void setWrapContent(final View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void setFlashMode(FlashMode aflashmode) {
        cameraController.cameraManager.setFlashMode(aflashmode);
    }

    public void setIs1To1(boolean aIs1To1Mode) {
        CameraSettings data = cameraController.settings;
        data.intent.putExtra(data.is1To1Key, aIs1To1Mode);
        // The intent extra and the engine field are both written, so the stored setting and the
        // running engine stay in agreement.
        cameraController.cameraManager.is1To1 = aIs1To1Mode;
    }

    public void setScaleType(ScaleType ascaleType) {
        scaleType = ascaleType;
        // onMeasure reads measurer.scaleType rather than the field on this view, so both must be
        // updated together.
        measurer.scaleType = scaleType;
    }

    public void setVideoPath(String avideoPath) {
        CameraEngine cameraManager = cameraController.cameraManager;
        cameraManager.videoBuilder.videoPath = avideoPath;
    }

    public void setVideoMode(boolean avideoMode) {
        // The parent is cast to ViewGroup, so this must run while the view is attached; a null
        // parent fails inside setWrapContent.
        setWrapContent((ViewGroup) getParent());
        CameraSettings data = cameraController.settings;
        data.intent.putExtra(data.videoModeKey, avideoMode);
        // The extra is written first and the controller is then stopped and started, so the
        // restart picks up the new mode. Listeners hear of the change only after the restart.
        cameraController.stop();
        cameraController.start();
        CameraListener listener = cameraController.cameraListener;
        if (listener != null) {
            listener.onVideoModeChanged(avideoMode);
        }
    }

    public void setWindowAnimation(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.rotationAnimation = 1;
        // The window only applies the edited attributes once they are handed back through
        // setAttributes.
        window.setAttributes(attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Layout-editor previews skip the detector, which is enabled only for real attachment.
        if (!isInEditMode()) {
            orientation.enable();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (!isInEditMode()) {
            orientation.disable();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Until both preview dimensions are positive, the incoming specs pass through unchanged.
        if (this.measurer.previewWidth > 0 && this.measurer.previewHeight > 0) {
            int scaledWidth;
            int scaledHeight;
            // UP scales the preview by the larger of the two factors, so it covers both bounds and
            // one side may overflow. For example, a 1080x1920 preview in a 1080x1080 space gives
            // factors 1.0 and 0.5625; 1.0 wins, and the result is 1080x1920.
            if (this.measurer.scaleType == ScaleType.UP) {
                int dstWidth = MeasureSpec.getSize(widthMeasureSpec);
                int dstHeight = MeasureSpec.getSize(heightMeasureSpec);
                float scaleWidth = ((float) dstWidth) / ((float) this.measurer.previewWidth);
                float scaleHeight = ((float) dstHeight) / ((float) this.measurer.previewHeight);
                scaleWidth = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
                int dstScaledWidth = (int) (((float) this.measurer.previewWidth) * scaleWidth);
                int dstScaledHeight = (int) (((float) this.measurer.previewHeight) * scaleWidth);
                this.measurer.measuredWidth = dstScaledWidth;
                this.measurer.measuredHeight = dstScaledHeight;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(dstScaledWidth, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(dstScaledHeight, MeasureSpec.EXACTLY);
            } else if (this.measurer.scaleType == ScaleType.DOWN) {
                int dstWidth = MeasureSpec.getSize(widthMeasureSpec);
                int dstHeight = MeasureSpec.getSize(heightMeasureSpec);
                this.measurer.ratio.set(this.measurer.previewWidth, this.measurer.previewHeight);
                SizeCalculator calculation = this.measurer.sizeCalculator;
                calculation.maxWidth = dstWidth;
                calculation.maxHeight = dstHeight;
                Size size = calculation.calculate((int) this.measurer.ratio.width, (int) this.measurer.ratio.height);
                this.measurer.measuredWidth = size.width;
                this.measurer.measuredHeight = size.height;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.measurer.measuredWidth, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.measurer.measuredHeight, MeasureSpec.EXACTLY);
            }
        }

        // The measurer keeps whichever specs were finally used, whether computed above or passed
        // through unchanged.
        this.measurer.widthMeasureSpec = widthMeasureSpec;
        this.measurer.heightMeasureSpec = heightMeasureSpec;
        super.onMeasure(measurer.widthMeasureSpec, measurer.heightMeasureSpec);
    }
}
