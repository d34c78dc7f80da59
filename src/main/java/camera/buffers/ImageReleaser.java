/*
 * Recycler for android.media.Image frames that closes each image it is given, whether or not reuse
 * is asked for.
 */
package camera.buffers;

import android.media.Image;

public final class ImageReleaser extends BufferRecycler {
    @Override // buffers.BufferRecycler
    public final void recycle(Object image, boolean reuse) {
        Image frame = (Image) image;
        // Exceptions from close are swallowed, so a failing close does not propagate out of
        // recycle.
        try {
            frame.close();
        } catch (Exception e) {
        }
    }

    public ImageReleaser(int maxImages, Class<?> cls) {
        super(maxImages, cls);
    }
}
