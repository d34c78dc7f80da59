/*
 * Applies a GPUImage filter to a bitmap: transform wraps the input in a new GPUImage, gets the
 * filter from the subclass, passes it to a configuration hook, then returns a separate filtered
 * bitmap.
 */
package com.examples.imageloaderlibraryfilters.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import com.examples.imageloaderlibrary.process.BitmapTransformation;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public abstract class GPUImageBitmapTransformation<T extends GPUImageFilter> implements BitmapTransformation {

    protected final Context context;

    public GPUImageBitmapTransformation(Context context) {
        this.context = context;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(source);
        T filter = onCreateGPUImageFilter();
        onGPUImageFilterCreated(filter);
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied();
    }

    /**
     * Runs after the filter is created and before it is attached, so subclasses can set parameters
     * here; it does nothing by default.
     */
    protected void onGPUImageFilterCreated(T filter) {
    }

    protected abstract T onCreateGPUImageFilter();

}
