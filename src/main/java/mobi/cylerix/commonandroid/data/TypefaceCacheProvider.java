package mobi.cylerix.commonandroid.data;

/** An application that shares one TypefaceCache with its views. */
public interface TypefaceCacheProvider {
    TypefaceCache getTypefaceCache();
}
