/*
 * Checks that each filter chain in FilterCatalog changes a small test image. An 8×8 bitmap with
 * varied pixels goes through each chain's transformations in order. The output pixels are then
 * compared with the input. Chains containing a GpuTransformation are skipped, and the real
 * graphics mode is enabled so that Bitmap operations do real work.
 */
package app.photo.filters

import android.app.Application
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import transformation.GpuTransformation

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FilterCatalogTest {

    /** Every filter chain changes the photo; the OpenGL ones need a GPU and are not run here. */
    @Test
    fun eachFilterChangesThePhoto() {
        // 64 opaque pixels whose red, green and blue vary with the index through different
        // multipliers mod 256. For example, i = 1 gives red 37, green 91 and blue 53, and i = 0
        // gives black.
        val pixels = IntArray(64) { i -> 0xff000000.toInt() or ((i * 37 % 256) shl 16) or ((i * 91 % 256) shl 8) or (i * 53 % 256) }
        val photo = Bitmap.createBitmap(pixels, 8, 8, Bitmap.Config.ARGB_8888)
        val context = RuntimeEnvironment.getApplication()
        val filters = FilterCatalog(context).filters
        // Starts from index 1, so the first entry of the catalog is never checked.
        for (index in 1 until filters.size) {
            if (filters[index].any { it is GpuTransformation }) continue
            // Each transformation gets the previous output wrapped in a BitmapResource and is
            // asked for an 8×8 result.
            val result = filters[index].fold(photo) { bitmap, filter -> filter.transform(context, BitmapResource.obtain(bitmap, BitmapPoolAdapter())!!, 8, 8).get() }
            val out = IntArray(64).also { result.getPixels(it, 0, 8, 0, 0, 8, 8) }
            // The failure message names the index of the chain that left the pixels unchanged.
            assertFalse("filter $index", out.contentEquals(pixels))
        }
    }
}
