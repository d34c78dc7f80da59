package mobi.cylerix.commonandroid.data;

import android.graphics.Typeface;

/** Typefaces loaded from assets, by asset path. */
public interface TypefaceCache {
    Typeface get(String typefacePath);

    void put(String typefacePath, Typeface typeface);
}
