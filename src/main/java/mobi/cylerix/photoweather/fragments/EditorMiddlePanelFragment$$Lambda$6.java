/*
 * Supplies the fragment as a BitmapTransformation for the image loader. transform hands the bitmap
 * to _lambda$getImageLoadingOptions$5$EditorMiddlePanelFragment and returns that method's result
 * as the transformed bitmap.
 */
package mobi.cylerix.photoweather.fragments;

import android.graphics.Bitmap;

import com.examples.imageloaderlibrary.process.BitmapTransformation;

final class EditorMiddlePanelFragment$$Lambda$6 implements BitmapTransformation {
    private final EditorMiddlePanelFragment fragment;

    EditorMiddlePanelFragment$$Lambda$6(EditorMiddlePanelFragment editorMiddlePanelFragment) {
        this.fragment = editorMiddlePanelFragment;
    }

    public Bitmap transform(Bitmap bitmap) {
        return this.fragment._lambda$getImageLoadingOptions$5$EditorMiddlePanelFragment(bitmap);
    }
}
