package com.examples.imageloaderlibrary.process;

import android.graphics.Bitmap;

/** A step that turns a loaded bitmap into another (a filter, a scale, a rotation). */
public interface BitmapTransformation {
    Bitmap transform(Bitmap source);
}
