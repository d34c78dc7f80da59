/*
 * Caches up to sixteen typefaces keyed by their path, dropping the least recently used once full.
 */
package mobi.cylerix.commonandroid.data;

import android.graphics.Typeface;
import androidx.collection.LruCache;

public class TypefaceCacheImpl implements TypefaceCache {

    private static final int MAX_SIZE = 16;
    private LruCache<String, Typeface> sTypefaceCache = new LruCache<>(MAX_SIZE);

    @Override
    public Typeface get(String typefacePath) {
        return sTypefaceCache.get(typefacePath);
    }

    @Override
    public void put(String typefacePath, Typeface typeface) {
        // LruCache rejects null keys and values, so such pairs are silently skipped.
        if (typefacePath != null && typeface != null) {
            sTypefaceCache.put(typefacePath, typeface);
        }
    }
}
